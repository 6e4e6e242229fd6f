/*
 * Asks an SNTP server over UDP for its time, using the host name passed as the first execute
 * argument. It then stores how many seconds the server clock is ahead of the phone, along with
 * when that was measured. doInBackground does the network exchange and records any failure in a
 * flag. onPostExecute reads that flag on the UI thread, writes the preferences, updates the
 * progress bar and notifies the Context, so the Context must implement both listener interfaces it
 * is cast to. destroy clears the Context, so a late onPostExecute does nothing.
 */
package com.rensario.wordhero.AsyncServerComm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rensario.wordhero.Activities.Listeners.UpdateProgressBarListener;
import com.rensario.wordhero.R;
import com.velvolia.core.Activities.Listeners.TaskCompleteListener;
import com.velvolia.core.Singletons.PrefsCacheManager;
import com.velvolia.core.Utils.Network.NtpMessage;
import com.velvolia.core.Utils.Symbols;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

//------------------------------------
public class Task_GetSNTPtime extends AsyncTask <String, Void, Integer> {

    /**
     * UDP port 123 is the standard NTP port.
     */
    private final int SNTP_PORT = 123;
    private double ntpTime = 0;
    private Context mContext;
    /**
     * This flag is set by any network exception in doInBackground or by a receive timeout. When it
     * is set, onPostExecute skips storing the offset but still notifies the listener.
     */
    private boolean SNTP_FAILED = false;

    //-----------------------------------------------------------------------------------------
    private final String LOG_TAG = Task_GetSNTPtime.class.getName();

    //-----------------------------------------------------------------------------------------
    public Task_GetSNTPtime (Context context) {
        this.mContext = context;
    }

    //-----------------------------------------------------------------------------------------
    public void destroy () {
        mContext = null;
    }

    //-----------------------------------------------------------------------------------------
    protected Integer doInBackground(String... params) {

        try {
            ntpTime = retrieveSNTPTime (params);

        } catch (SocketException e) {
            SNTP_FAILED = true;
            e.printStackTrace();

        } catch (UnknownHostException e) {
            SNTP_FAILED = true;
            e.printStackTrace();

        } catch (IOException e) {
            SNTP_FAILED = true;
            e.printStackTrace();
        }

        return 0;
    }

    //------------------------------------
    // Stores the offset in seconds between the NTP server time and the phone time
    //
    @Override
    protected void onPostExecute(Integer result) {
        if (mContext == null) {
            return;
        }

        //-----------------------------------------------------
        // Only if the SNTP value returned from server was OK
        //
        if (SNTP_FAILED == false) {
            // Subtracting the seconds between the NTP epoch (1900) and the Unix epoch (1970) turns
            // the server timestamp into Unix seconds. These are then scaled to milliseconds to
            // compare with the phone clock.
            final double diff = ntpTime - 2208988800.0;
            final long    mSeconds  = (long)(diff * 1000.0);
            final long    phone = new Date().getTime();

            // The offset is kept in whole seconds, truncated toward zero. For example, a server
            // time of 1,000,005,400 ms against a phone time of 1,000,000,000 ms gives 5400 /
            // 1000.0 = 5.4, which is stored as 5. A difference of -1,500 ms is stored as -1.
            final int timeOffset = (int)((mSeconds - phone) / 1000.0);

            PrefsCacheManager.Editor preferencesWriter = PrefsCacheManager.getInstance().edit();

            Log.d (LOG_TAG, "Time server offset = " + timeOffset);

            preferencesWriter.putInt(mContext.getResources().getString(R.string.prefs_KEY_time_offset), timeOffset);
            //-----------------------------------------------------
            // Mark this timestamp
            preferencesWriter.putLong(mContext.getResources().getString(R.string.NTP_TIMESTAMP), System.currentTimeMillis());

            // Both values go out in one commit, so the offset and its timestamp stay paired.
            preferencesWriter.commit();

            setProgressMessage("Time delta calculated", 70);
        }

        super.onPostExecute(result);

        //-----------------------------------------------------
        // Call back the class which kicked me off !
        //
        TaskCompleteListener<Symbols>	listener = (TaskCompleteListener<Symbols>) mContext;
        // This point is reached only when mContext is set. The listener is then notified with
        // Symbols.GetNTPtimestamp whether or not the time was obtained.
        if (listener != null) {
            listener.onTaskComplete (Symbols.GetNTPtimestamp);
        }
    }

    //-----------------------------------------------------------------------------------------
    private double retrieveSNTPTime(String... params) throws SocketException, UnknownHostException, IOException {
        final String serverHost = params[0];

        DatagramSocket socket = new DatagramSocket();
        // An 8-second receive timeout keeps doInBackground from blocking without limit when a
        // reply is lost.
        final int SOCKET_TIMEOUT = 8000;
        socket.setSoTimeout(SOCKET_TIMEOUT);

        InetAddress address = InetAddress.getByName(serverHost);

        byte[] buffer = new NtpMessage().toByteArray();
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, SNTP_PORT);

        // Writes the phone's current time, converted to NTP seconds, into byte offset 40 of the
        // request, which is the transmit timestamp field of an NTP packet.
        NtpMessage.encodeTimestamp(packet.getData(), 40, (System.currentTimeMillis()/1000.0) + 2208988800.0);

        socket.send(packet);
        //------------------------------
        // Read response
        packet = new DatagramPacket(buffer, buffer.length);

        // The reply is received into the same buffer. A timeout only sets the flag instead of
        // throwing, so execution goes on to close the socket.
        try {
            socket.receive(packet);

        } catch (SocketTimeoutException exception) {
            SNTP_FAILED = true;
        }

        //------------------------------
        NtpMessage msg = new NtpMessage(packet.getData());
        socket.close();

        return msg.transmitTimestamp;
    }

    //-----------------------------------------------------------------------------------------
    private void setProgressMessage (String message, Integer percent) {
        UpdateProgressBarListener	listener = (UpdateProgressBarListener) mContext;
        if (listener != null) {
            listener.setProgressMessage(message, percent);
        }

    }


}
