/*
 * Works as a socket client like ServerConnectionAsyncTask, but on a plain Thread started from the
 * constructor, so connecting begins at construction. The reader thread stores each chunk it reads
 * as the latest response. SendDataToNetwork clears that response and writes a command, adding the
 * response language from preferences when VoicePodConstants.isFromSpeech is set. Callers can call
 * waitForConnection before sending and then poll getResponseData; shutSocketConnection closes the
 * socket, which ends the reader.
 */
package com.ta.voicepod.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ta.voicepod.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ServerSocketThread {
    //declare socket and streams
    protected Socket nsocket;
    protected OutputStream nos;
    protected InputStream nis;
    Thread mThread ;
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so the
     * constructor must run on a thread that has one, such as the main thread.
     */
    Handler mHandler = new Handler();
    private String mHost;
    private int mPort;
    /**
     * Replaced by each chunk the reader gets and cleared by SendDataToNetwork, so null means no
     * reply since the last send.
     */
    private byte[]  mResposeData;
    private volatile boolean mConnected;
    public Context context;
    private SharedPreferences preferences;

    /***
     * Constructor
     * @param host : Socket Server address
     * @param port : Socket server port.
     */
    public ServerSocketThread(Context context, String host , int port) {
        this.context = context;
		mHost = host;
		mPort =port;
		// The thread starts before the constructor returns, so nsocket may still be null if a
		// caller sends at once; waitForConnection covers that.
		startThread();
	}

    /***
     * Start thread that listen the response from Socket server.
     */
    private void startThread(){
        mThread = new Thread( new Runnable(){
            @Override
            public void run() {
                try {
                    SocketAddress sockaddr = new InetSocketAddress(mHost, mPort);
                    nsocket = new Socket();

                    nsocket.connect(sockaddr, 5000); //5 second connection timeout
                    if (nsocket.isConnected()) {
                        nis = nsocket.getInputStream();
                        nos = nsocket.getOutputStream();
                        mConnected=true;
                        byte[] buffer = new byte[4096];
                        // There is no running flag here, so the loop ends only at end of stream or
                        // on an exception, such as the one a closed socket causes.
                        int read = nis.read(buffer, 0, buffer.length);//This is blocking
                        while(read != -1){
                            byte[] tempdata = new byte[read];
                            System.arraycopy(buffer, 0, tempdata, 0, read);
                            publishProgress(tempdata);
                            read = nis.read(buffer, 0, buffer.length); //This is blocking
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    try {
                        // The streams are null when the connection was never made.
                        if (nis != null) nis.close();
                        if (nos != null) nos.close();
                        nsocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    mConnected = false;
                }
            }
        });
        mThread.start();
    }

    /***
     * Stop thread
     */
    public void stopThread(){
        // Interrupting does not unblock a blocking socket read; shutSocketConnection closes the
        // socket to end the reader.
        try {
            if(mThread != null){
                mThread.interrupt();
            }
        } catch (Exception e) {
        }

    }

    public boolean SendDataToNetwork(String cmd)
    {

        // Example: "ON" with response language "en" becomes "ON;en\r\n", and dedault_lang is used
        // when the "response" preference is absent. Without the speech flag the command is sent as
        // given, with no line ending.
        if(VoicePodConstants.isFromSpeech){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String response_lang = preferences.getString("response", context.getResources().getString(R.string.dedault_lang));

            cmd = cmd+";"+response_lang + "\r\n";
            Log.e("test cmd string",cmd);
        }
		Log.e("test cmd string",cmd+", "+VoicePodConstants.isFromSpeech);
        mResposeData = null;// clear earlier response data
        try {
            // Before the reader thread has created the socket, nsocket is null; the exception that
            // causes is caught and false is returned.
            if (nsocket.isConnected()) {
                nos.write(cmd.getBytes());
                return true;

            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void loginToHost(){
        try {
            nsocket.isConnected();
        }catch (Exception e) {
            Log.e("TAG", e.toString());
        }
    }

    private void publishProgress(byte[] values) {
        if(values.length > 0){
            mResposeData = values;
        }
    }
    public byte[] getResponseData() {
        return mResposeData;
    }

    public boolean isSocketConnected(){

        return mConnected;
    }

    /**
     * Waits on the calling thread until the socket is connected, at most the 5 second connect
     * timeout.
     * @return whether it is connected
     */
    public boolean waitForConnection() {
        long start = System.currentTimeMillis();
        while (!mConnected && System.currentTimeMillis() - start < 5000);
        return mConnected;
    }

    public void shutSocketConnection() {
        // Closing the socket makes the reader thread's blocked read fail, so its finally block
        // runs and clears mConnected.
        if(nsocket.isConnected()){
            // Reached only after the socket has connected, so nis and nos have been set; nsocket
            // itself must not be null for the check above.
            try {
                nis.close();
                nos.close();
                nsocket.close();
                nsocket.close();
            } catch (Exception e) {
                Log.e("TAG", e.toString());

            }
        }
    }

}
