/*
 * Downloads the text at a URL on a background thread and hands it to a callback. onPreExecute
 * reports the start on the main thread. doInBackground then reads the whole response, line by
 * line, into one string. onPostExecute passes the JSONResults to the callback with the same id.
 * Failures are not thrown: they set retrieveSuccess to false and keep whatever text was already
 * read.
 */
package edu.torvomex.aupassport;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class JSONRetrieverTask extends AsyncTask<Void,Void,JSONRetrieverTask.JSONResults> {
    private String m_url;
    private JSONRetrieverCallback m_callback;
    private static final String TAG = "JSONRetrieverTask";
    /**
     * Set by the caller and passed back in both callbacks, so one callback can tell several tasks
     * apart.
     */
    private int m_id;
    JSONRetrieverTask(JSONRetrieverCallback callback, String url, int id)
    {
        m_callback = callback;
        m_url = url;
        m_id = id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        m_callback.onJSONRetrievalStart(m_id);
    }

    @Override
    protected JSONResults doInBackground(Void... voids) {
        // Holds the results
        JSONResults results = new JSONResults();
        // Will contain the raw JSON response as a string.
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(m_url);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            InputStream is = new BufferedInputStream(conn.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            String line;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line, the last included, is followed by '\n', whatever line endings the
                    // response used.
                    sb.append(line).append('\n');
                }
                results.retrieveSuccess = true;
            } catch (IOException e) {
                Log.e(TAG,"IOException: " + e.getMessage());
                results.retrieveSuccess = false;
            }
            finally {
                // Runs whether or not reading failed, so the stream is always closed once it is
                // open.
                try {is.close();} catch (IOException e) {e.printStackTrace();}
            }
        } catch (MalformedURLException e) {
            results.retrieveSuccess = false;
            Log.e(TAG, "Malformed URL Exception: " + e.getMessage());
        } catch (IOException e) {
            results.retrieveSuccess = false;
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        // On failure this is the partial text read so far, or empty if no line was read.
        results.dataString = sb.toString();
        // The completion time is set on success and on failure alike.
        results.completion = new Date();
        return results;
    }

    @Override
    protected void onPostExecute(JSONResults results) {
        super.onPostExecute(results);
        m_callback.onJSONRetrievalCompleted(results, m_id);
    }

    public class JSONResults {
        public boolean retrieveSuccess;
        public Date completion;
        public String dataString;
    }
}
