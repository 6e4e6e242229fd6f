package com.rensario.wordhero;

/**
 * Attribute arrays for obtainStyledAttributes that views read by fixed index.
 */
public final class Styleables {

	private Styleables() {
	}

	/**
	 * Read by CustomFastScrollView: index 0 overlay width, 1 overlay height, 2 section text size,
	 * 3 thumb width, all dimensions. obtainStyledAttributes needs the ids in ascending order; the
	 * attrs are declared (res/values/attrs.xml) so that their ids ascend in this index order.
	 */
	public static final int[] CustomFastScrollView = {
		R.attr.fastScroll1OverlayWidth,
		R.attr.fastScroll2OverlayHeight,
		R.attr.fastScroll3TextSize,
		R.attr.fastScroll4ThumbWidth,
	};
}
