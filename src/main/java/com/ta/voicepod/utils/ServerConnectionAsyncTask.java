/*
 * Keeps a TCP connection to a host and port on the task's background thread and publishes each
 * chunk it reads, so the main thread stores the latest chunk as the response. SendDataToNetwork
 * clears the stored response and writes a command on the same socket; callers then poll
 * getResponseData until it is non-null. Cancelling clears isRunning, which ends the read loop only
 * once the blocking read returns.
 */
package com.ta.voicepod.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ServerConnectionAsyncTask extends AsyncTask<Void, byte[], Boolean> {
	
	private Socket nsocket;
	private OutputStream nos;
    private InputStream nis;
    
    private String mHost="";
    private int mPort;
    private byte[]  mResposeData;
    
    /**
     * Read and written from different threads, hence volatile.
     */
    public volatile boolean isRunning = true;
    public volatile boolean mConnected = false;
    
    public ServerConnectionAsyncTask(Context context, String host , int port) {
		mHost = host;
		mPort =port;
	}
    
    @Override
    protected void onPreExecute() {
    }

	/**
	 * Returns true only when an exception was caught; a normal end of stream returns false.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		
		boolean result = false;
        try {        	
            Log.i("AsyncTask", "doInBackground: Creating socket");
            SocketAddress sockaddr = new InetSocketAddress(mHost, mPort);
            nsocket = new Socket();
            
            // Connecting throws SocketTimeoutException after 5000 ms, which the catch below
            // handles.
            nsocket.connect(sockaddr, 5000); //5 second connection timeout
            if (nsocket.isConnected() && isRunning) {
                nis = nsocket.getInputStream();
                nos = nsocket.getOutputStream();              
                mConnected = true;
                byte[] buffer = new byte[4096];
                // Each read returns up to 4096 bytes, so one server reply may arrive in several
                // chunks, and only the last chunk stays in mResposeData.
                int read = nis.read(buffer, 0, buffer.length);//This is blocking                

                while(read != -1  && isRunning){
                    byte[] tempdata = new byte[read];
                    System.arraycopy(buffer, 0, tempdata, 0, read);
                    publishProgress(tempdata);
                    read = nis.read(buffer, 0, buffer.length); //This is blocking
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            mConnected = false;
            result = true;
        } catch (Exception e) {
        	e.printStackTrace();
        	mConnected = false;
        	result = true;
		}finally{
            try {
                // The streams are null when the connection was never made.
                if (nis != null) nis.close();
                if (nos != null) nos.close();
                nsocket.close();
                mConnected = false;
            } catch (IOException e) {
                e.printStackTrace();
                
            }catch (Exception e) {
            	e.printStackTrace();
			}
            mConnected = false;
        }
        return result;		
	}
	
	/**
	 * The socket exists only once doInBackground has created it; before that nsocket is null, and
	 * the exception that causes is caught and reported as false.
	 */
	public boolean SendDataToNetwork(String cmd) 
    {
        mResposeData = null;// clear earlier response data
		try {
            if (nsocket.isConnected()) {
                        // getBytes uses the platform default charset, and no line ending is added
                        // here.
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
			
		}
	}
	
	 /**
	  * Runs on the main thread and replaces the stored response with the newest chunk.
	  */
	 @Override
	 protected void onProgressUpdate(byte[]... values) {
	     if(values.length > 0){
	    	 mResposeData = values[0];
	         
	     }
	 }
	public byte[] getResponseData() {
		return mResposeData;
	}
	
	@Override
	protected void onCancelled() {
		isRunning = false;
		
	}
	public boolean isSocketConnected(){
		
		return mConnected;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		result.booleanValue();
	}
	

}
