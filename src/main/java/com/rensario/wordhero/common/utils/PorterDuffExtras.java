/*
 * Blends two same-sized bitmaps pixel by pixel, using a linear burn on the colour channels and
 * combining alphas as a + b − a·b/255. The result is a new bitmap in the base's config.
 * applyLinearBurnMode reads both bitmaps into int arrays and recycles the inputs. It then builds
 * each output pixel from linearburn_byte per channel plus the alpha union, and wraps the array in
 * a new bitmap.
 */
package com.rensario.wordhero.common.utils;

import android.graphics.Bitmap;

public class PorterDuffExtras
{
    public Bitmap applyLinearBurnMode(Bitmap inputBitmapBase, Bitmap inputBitmapMask)
    {
        // Size and config come from the base. The mask is read with the same width and height, so
        // it must be at least that large.
        int width  = inputBitmapBase.getWidth();
        int height = inputBitmapBase.getHeight();
        Bitmap.Config config = inputBitmapBase.getConfig();
           
        int totalDataPoints = width*height;
        int[] baseArray  = new int[totalDataPoints]; ;
        int[] maskArray  = new int[totalDataPoints]; ;
        int[] outputArray  = new int[totalDataPoints]; ;
        
        
        try
        {
            inputBitmapBase.getPixels(baseArray, 0, width, 0, 0, width, height);
            inputBitmapMask.getPixels(maskArray, 0, width, 0, 0, width, height);
            
            // Both inputs are recycled here, so callers must not draw or read either bitmap
            // afterwards. The config was read beforehand for the same reason.
            inputBitmapBase.recycle();
            inputBitmapMask.recycle();
            
        }
        catch(IllegalArgumentException ex)
        {
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
        }

        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {    
                int offset = y*width + x;
            
                int baseValue   = baseArray[offset];
                int baseR = (baseValue >> 16) & 0xff;
                int baseG = (baseValue >>  8) & 0xff;
                int baseB =  baseValue & 0xff;
                int baseA = (baseValue >> 24) & 0xff;
                
                int maskValue   = maskArray[offset];
                int maskR = (maskValue >> 16) & 0xff;
                int maskG = (maskValue >>  8) & 0xff;
                int maskB =  maskValue & 0xff;
                int maskA = (maskValue >> 24) & 0xff;
                
                // A fully transparent black mask pixel (all bits zero) leaves the base pixel as it
                // is.
                if (maskValue == 0)
                {
                    outputArray[offset] = baseValue;
                }
                else
                {
                    int outputR = linearburn_byte(maskR, baseR, baseA, maskA);
                    int outputG = linearburn_byte(maskG, baseG, baseA, maskA); 
                    int outputB = linearburn_byte(maskB, baseB, baseA, maskA);
        
                    // Alpha union rounded to the nearest step: base 128 and mask 128 give 128 +
                    // 128 - round(64.25) = 192, and an opaque base always stays 255.
                    int outputA = baseA + maskA - Math.round((baseA * maskA) / 255f);

                    // Each part is at most 255 and sits in its own byte, so adding works like
                    // OR-ing. An alpha of 255 shifted left 24 lands in the sign bit, which is how
                    // ARGB ints hold opaque colours.
                    outputArray[offset] = (outputA << 24) + (outputR << 16) + (outputG << 8) + outputB;
                }
            }
        }

        Bitmap outputBitmap = Bitmap.createBitmap(outputArray, width, height, config);
        
       return outputBitmap;
    }
    
    int overlay_byte(int source, int backdrop, int sourceAlpha, int backdropAlpha)
    {
        int result = (2 * backdrop <= backdropAlpha)
                ? 2 * source * backdrop
                : sourceAlpha * backdropAlpha - 2 * (backdropAlpha - backdrop) * (sourceAlpha - source);

        return clamp_div255round(result + ((255 - backdropAlpha) * source + (255 - sourceAlpha) * backdrop));
    }

    int colorburn_byte(int source, int backdrop, int sourceAlpha, int backdropAlpha)
    {
        int result;
        if (backdrop == backdropAlpha && source == 0)
        {
            result = backdropAlpha * sourceAlpha + backdrop * (255 - sourceAlpha);
        }
        else
        {
            if (source == 0)
            {
                return Math.round(backdrop * (255 - sourceAlpha) / 255f);
            }
            // Burn ratio scaled by 256 and capped at full burn
            int ratio = (backdropAlpha - backdrop) * sourceAlpha * 256 / (source * backdropAlpha);
            int alphaProduct = sourceAlpha * backdropAlpha;
            result = alphaProduct - ((ratio > 256 ? 256 : ratio) * alphaProduct >> 8) + source * (255 - backdropAlpha) + backdrop * (255 - sourceAlpha);
        }
        return Math.round(result / 255f);
    }

    int clamp_div255round(int value)
    {
        if(value <= 0)
        {
            return 0;
        }
        else 
        {
            if(value >= 255*255)
            {
                return 255;
            }
            else 
            {
                return Math.round(value / 255f);
            }
        }
    }

int linearburn_byte(int backdrop_byte, int source_byte, int da, int sa)
{
    // Linear burn: sum of both channels minus full intensity, clamped at zero
    int result;
    // Worked numbers: 200 and 100 sum to 300, giving 45, while 100 and 100 sum to 200, which is
    // below 255 and gives 0. The result never exceeds 255, since each input is at most 255.
    if ((backdrop_byte + source_byte) < 255)
        result = 0;
    else
        result = (backdrop_byte + source_byte) - 255;
    return result;
}

}
