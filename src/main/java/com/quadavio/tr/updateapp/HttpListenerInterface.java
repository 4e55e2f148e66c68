/*
 * Callback interface receiving either a fetched result string or an integer error code.
 */
package com.quadavio.tr.updateapp;

public class HttpListenerInterface
{
    public interface UpdateGetDataListener
    {
        public void getDataSuccess(String result);
        
        public void getDataFail(int errorcode);
    }
}
