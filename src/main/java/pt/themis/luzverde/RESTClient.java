/*
 * Sends GET requests to a JSON web service and turns each answer into one HttpResults value and a
 * message, handed to an HttpCallEnded callback. Each call first checks connectivity, then builds a
 * fresh client that carries the encoded "data" device header and any extra headers, and appends
 * the function name to the base URL. A handler for each call tracks whether any response arrived.
 * With none, onFinish reports TimedOut; otherwise the body's "Code" field picks Ok or Failed, and
 * error statuses map to HttpError. The outcome is also stored in static state shared by every
 * call, and doAsyncCall returns before its callback runs, while the other request methods block
 * until it has run.
 */
package pt.themis.luzverde;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper: every field and method here is static.
 */
public final class RESTClient
{
    /**
     * Outcome of the most recent request started through this class. Each call resets it to Ok and
     * its callback path then overwrites it, so with overlapping sync and async calls it holds
     * whichever finished last.
     */
    private static HttpResults m_lastResult = HttpResults.Ok;

    public static HttpResults getLastResult()
    {
        return m_lastResult;
    }

    public static void setLastResult(HttpResults result)
    {
        RESTClient.m_lastResult = result;
    }

    /**
     * Only written through setLastErrorMsg and clearResult; the request methods pass their
     * messages to the callback instead of storing them here.
     */
    private static String m_sLastErrorMsg = "";

    public static String getLastErrorMsg()
    {
        return m_sLastErrorMsg;
    }

    public static void setLastErrorMsg(String sLastErrorMsg)
    {
        RESTClient.m_sLastErrorMsg = sLastErrorMsg;
    }

    /**
     * Puts both shared fields back to their starting values, Ok and an empty message.
     */
    public static void clearResult()
    {
        RESTClient.m_lastResult = HttpResults.Ok;
        RESTClient.m_sLastErrorMsg = "";
    }

    /**
     * Builds the value of the "data" header sent with every request: device id, database and the
     * current time in milliseconds, joined by semicolons, then scrambled byte by byte and
     * Base64-encoded. Because the timestamp changes each millisecond, two clients created at
     * different moments carry different headers.
     */
    public static String getHeaderDevice()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(App.getDeviceID());
        sb.append(";");
        sb.append(App.getDatabase());
        // Current epoch milliseconds as decimal digits, so the header length can shift by one as
        // the digit count changes, and the padding below absorbs the odd case.
        String sTimestamp = Long.toString(System.currentTimeMillis());
        sb.append(";");
        sb.append(sTimestamp);
        // Pad to an even length, XOR every byte with its index and Base64-encode the result
        while ((sb.length() % 2) != 0)
            sb.append(";");
        // US_ASCII maps each character to exactly one byte, so the byte count equals the padded
        // length; characters outside ASCII become '?' before scrambling.
        byte[] arrBytes = sb.toString().getBytes(StandardCharsets.US_ASCII);
        // Walks inward from both ends at once. For length 18 the loop runs i = 0..8 and touches
        // pairs (0,17), (1,16) … (8,9), so every byte is XORed exactly once with its own index.
        // With an odd length the middle byte would be skipped, which is why the padding comes
        // first.
        for (int i = 0; i < arrBytes.length/2; i++)
        {
            // The compound assignment narrows the int result back to a byte, so only the low 8
            // bits of the index take effect; index 300 acts as 44.
            arrBytes[i] ^= i;
            arrBytes[arrBytes.length-1-i] ^= (arrBytes.length-1-i);
        }
        // NO_WRAP keeps the output on a single line, since an HTTP header value cannot contain
        // line breaks.
        byte[] arrEncoded = Base64.encode(arrBytes, Base64.NO_WRAP);
        return new String(arrEncoded, StandardCharsets.US_ASCII);
    }

    /**
     * Returns true only when the system reports an active network whose state is CONNECTED. No
     * active network, or any exception while asking (which is logged), gives false, and every
     * request method then gives up at once with TimedOut.
     */
    public static boolean isNetworkConnectionAvailable()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager)App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null)
                return false;
            return (info.getState() == NetworkInfo.State.CONNECTED);
        }
        catch (Exception ex)
        {
            App.log("ERRO", "RESTClient.isNetworkConnectionAvailable", "", ex.getMessage());
            return false;
        }
    }

    /**
     * Base address that each function name is appended to directly, with no separator added, so
     * the value must end with a slash. The luzverde.api system property replaces the built-in
     * default when set.
     */
    public static String getURL()
    {
        return System.getProperty("luzverde.api", "https://api.example:8181/TNrgyAPILuzVerde/api.svc/");
    }

    /**
     * A new client per call, so headers added for one request never carry over to another.
     */
    public static AsyncHttpClient getAsyncClient()
    {
        AsyncHttpClient sc = new AsyncHttpClient();
        // Zero retries. The second argument, 120000 ms, is the pause between retries and so has no
        // effect here.
        sc.setMaxRetriesAndTimeout(0, 2*60*1000);
        // 60000 ms limit for connecting and for reading data.
        sc.setTimeout(60*1000);
        sc.addHeader("data", RESTClient.getHeaderDevice());
        return sc;
    }

    /**
     * Starts a GET to getURL() + sFunction and returns at once; the outcome arrives later through
     * callEnded on the library's callback path. A null callEnded is allowed, and then only
     * m_lastResult and the log record what happened.
     */
    public static void doAsyncCall(final String sFunction, RequestParams params, HashMap<String, String> arrHeaders, final HttpCallEnded callEnded)
    {
        try
        {
            // Reset first so a value left by an earlier call cannot stand for this one.
            RESTClient.m_lastResult = HttpResults.Ok;
            if (!RESTClient.isNetworkConnectionAvailable())
            {
                // No network is reported as TimedOut with HTTP code -1, the same result as a
                // server that never answers, so callers can treat both alike.
                RESTClient.m_lastResult = HttpResults.TimedOut;
                if (callEnded != null)
                    callEnded.doEndCall(sFunction, HttpResults.TimedOut, -1, App.getString(R.string.ERR_NONET), null);
            }
            else
            {
                AsyncHttpClient client = RESTClient.getAsyncClient();
                // Extra headers go on after the "data" header; a null map means none are added.
                if (arrHeaders != null)
                {
                    for (Map.Entry<String, String> header : arrHeaders.entrySet())
                        client.addHeader(header.getKey(), header.getValue());
                }
                // params is sent as the query string of the GET.
                client.get(RESTClient.getURL() + sFunction, params, new JsonHttpResponseHandler()
                        {
                            // Set as soon as any response reaches the handler, including an error
                            // status, so it does not mean the request succeeded. It lets onFinish
                            // tell "no answer at all" apart from an answer the other callbacks
                            // have already reported.
                            private boolean m_bSucceeded = false;

                            @Override
                            public void onFinish()
                            {
                                super.onFinish();
                                // onFinish runs after every success or failure. When no response
                                // arrived, this is the only place the caller hears about it, with
                                // TimedOut and code -1; otherwise it stays silent to avoid a
                                // second callback.
                                if (!m_bSucceeded)
                                {
                                    RESTClient.m_lastResult = HttpResults.TimedOut;
                                    if (callEnded != null)
                                        callEnded.doEndCall(sFunction, HttpResults.TimedOut, -1, App.getString(R.string.err_noresp), null);
                                }
                            }

                            @Override
                            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response)
                            {
                                // Runs when the HTTP response comes in, before the body is parsed,
                                // so the flag is set for error statuses too.
                                m_bSucceeded = true;
                                super.onPreProcessResponse(instance, response);
                            }

                            @Override
                            public void onProgress(long totalBytes, long totalSize)
                            {
                                m_bSucceeded = true;
                                // Logs the integer ratio of bytes so far to total size: 500 of
                                // 1000 logs 0, and only a complete body logs 1.
                                Log.d("PRG", sFunction + ", " + Long.toString(totalBytes/totalSize));
                                super.onProgress(totalBytes, totalSize);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                            {
                                try
                                {
                                    // The service states its own outcome in the JSON "Code" field,
                                    // so HTTP 200 alone is not success. A missing or non-integer
                                    // Code throws JSONException and is reported as Exception
                                    // below.
                                    int res = response.getInt("Code");
                                    if (res == ResultCode.Ok.getValue())
                                    {
                                        RESTClient.m_lastResult = HttpResults.Ok;
                                        if (callEnded != null)
                                            callEnded.doEndCall(sFunction, HttpResults.Ok, statusCode, "", response);
                                    }
                                    else
                                    {
                                        // Any other Code counts as Failed. The message joins the
                                        // body's Description with the text for the code through
                                        // getErrMsg, and the full body is still passed on so
                                        // callers can read more fields. A missing Description
                                        // throws and ends in the catch below.
                                        RESTClient.m_lastResult = HttpResults.Failed;
                                        App.log("INFO", "doHttpCall." + sFunction + ".onSuccess", params.toString(), response.toString());
                                        if (callEnded != null)
                                            callEnded.doEndCall(sFunction, HttpResults.Failed, statusCode, RESTClient.getErrMsg(res, response.getString("Description")), response);
                                    }
                                }
                                catch (JSONException ex)
                                {
                                    // Malformed or incomplete JSON fields: the parsed body still
                                    // goes to the callback, with the parser's message as the text.
                                    RESTClient.m_lastResult = HttpResults.Exception;
                                    App.log("ERRO", "doHttpCall." + sFunction + ".onSuccess", params.toString(), ex.getMessage());
                                    if (callEnded != null)
                                        callEnded.doEndCall(sFunction, HttpResults.Exception, statusCode, ex.getMessage(), response);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
                            {
                                // An error status with a JSON body, or none, lands here; when no answer came
                                // at all, onFinish reports it
                                if (m_bSucceeded)
                                    onFailure(statusCode, headers, String.valueOf(response), throwable);
                            }

                            // Shared end for failures that had a response: it logs the status and
                            // body text, then reports HttpError with a message chosen only by
                            // status code through httpFailureMsg, and no body (null).
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String sMsg, Throwable throwable)
                            {
                                RESTClient.m_lastResult = HttpResults.HttpError;
                                App.log("ERRO", "doHttpCall." + sFunction + ".onFailure", "", statusCode + ";" + sMsg);
                                if (callEnded != null)
                                    callEnded.doEndCall(sFunction, HttpResults.HttpError, statusCode, RESTClient.httpFailureMsg(statusCode), null);
                            }
                        }
                );
            }
        }
        catch (Exception ex)
        {
            // Anything thrown while setting up the request is reported as Exception with code -1
            // and the exception's own message.
            App.log("ERRO", "doHttpCall." + sFunction + ".exception", "", ex.getMessage());
            if (callEnded != null)
                callEnded.doEndCall(sFunction, HttpResults.Exception, -1, ex.getMessage(), null);
        }
    }

    /**
     * Same settings as getAsyncClient plus a 60000 ms response timeout. A SyncHttpClient runs the
     * request and its handler on the calling thread, so callers of the methods that use it must
     * stay off Android's main thread, where network access is refused.
     */
    public static SyncHttpClient getSyncClient()
    {
        SyncHttpClient sc = new SyncHttpClient();
        sc.setMaxRetriesAndTimeout(0, 2*60*1000);
        sc.setTimeout(60*1000);
        sc.setResponseTimeout(60*1000);
        sc.addHeader("data", RESTClient.getHeaderDevice());
        return sc;
    }

    /**
     * Overload with empty parameters and no extra headers.
     */
    public static void doSyncCall(final String sFunction, final HttpCallEnded callEnded)
    {
        RESTClient.doSyncCall(sFunction, new RequestParams(), null, callEnded);
    }

    /**
     * Overload with no extra headers.
     */
    public static void doSyncCall(final String sFunction, RequestParams params, final HttpCallEnded callEnded)
    {
        RESTClient.doSyncCall(sFunction, params, null, callEnded);
    }

    /**
     * Same flow and results as doAsyncCall, but blocking: the callback has already run when this
     * returns, so getLastResult() can be read right after the call.
     */
    public static void doSyncCall(final String sFunction, RequestParams params, Map<String, String> arrHeaders, final HttpCallEnded callEnded)
    {
        try
        {
            // Reset so a result from an earlier call cannot be mistaken for this one.
            RESTClient.m_lastResult = HttpResults.Ok;
            if (!RESTClient.isNetworkConnectionAvailable())
            {
                // No network gives TimedOut with code -1, matching the no-response case below.
                RESTClient.m_lastResult = HttpResults.TimedOut;
                if (callEnded != null)
                    callEnded.doEndCall(sFunction, HttpResults.TimedOut, -1, App.getString(R.string.ERR_NONET), null);
            }
            else
            {
                // The new client already carries the "data" header; extra headers are added on top
                // of it.
                SyncHttpClient client = RESTClient.getSyncClient();
                if (arrHeaders != null)
                {
                    for (Map.Entry<String, String> header : arrHeaders.entrySet())
                        client.addHeader(header.getKey(), header.getValue());
                }
                // Blocks here until the handler has finished or the timeouts expire.
                client.get(RESTClient.getURL() + sFunction, params, new JsonHttpResponseHandler()
                        {
                            // Means only that some response arrived, not that it was good;
                            // onFinish relies on it to report a silent server.
                            private boolean m_bSucceeded = false;

                            @Override
                            public void onFinish()
                            {
                                super.onFinish();
                                // Fires only when nothing arrived, so callers get exactly this one
                                // TimedOut callback in that case.
                                if (!m_bSucceeded)
                                {
                                    RESTClient.m_lastResult = HttpResults.TimedOut;
                                    if (callEnded != null)
                                        callEnded.doEndCall(sFunction, HttpResults.TimedOut, -1, App.getString(R.string.err_noresp), null);
                                }
                            }

                            @Override
                            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response)
                            {
                                // Set before the body is parsed so error statuses also count as a
                                // response.
                                m_bSucceeded = true;
                                super.onPreProcessResponse(instance, response);
                            }

                            @Override
                            public void onProgress(long totalBytes, long totalSize)
                            {
                                m_bSucceeded = true;
                                // Integer division: logs 0 until the body is complete, then 1.
                                Log.d("PRG", sFunction + ", " + Long.toString(totalBytes/totalSize));
                                super.onProgress(totalBytes, totalSize);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                            {
                                try
                                {
                                    // Outcome is decided by the body's Code field; a missing or
                                    // non-integer Code goes to the catch as Exception.
                                    int res = response.getInt("Code");
                                    if (res == ResultCode.Ok.getValue())
                                    {
                                        RESTClient.m_lastResult = HttpResults.Ok;
                                        if (callEnded != null)
                                            callEnded.doEndCall(sFunction, HttpResults.Ok, statusCode, "", response);
                                    }
                                    else
                                    {
                                        RESTClient.m_lastResult = HttpResults.Failed;
                                        // The request parameters are logged with the body so a
                                        // failing call can be matched to its input.
                                        App.log("INFO", "doHttpCall." + sFunction + ".onSuccess", params.toString(), response.toString());
                                        if (callEnded != null)
                                            callEnded.doEndCall(sFunction, HttpResults.Failed, statusCode, RESTClient.getErrMsg(res, response.getString("Description")), response);
                                    }
                                }
                                catch (JSONException ex)
                                {
                                    // Field errors in the JSON are reported as Exception, with the
                                    // parsed body still attached.
                                    RESTClient.m_lastResult = HttpResults.Exception;
                                    App.log("ERRO", "doHttpCall." + sFunction + ".onSuccess", params.toString(), ex.getMessage());
                                    if (callEnded != null)
                                        callEnded.doEndCall(sFunction, HttpResults.Exception, statusCode, ex.getMessage(), response);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
                            {
                                // An error status with a JSON body, or none, lands here; when no answer came
                                // at all, onFinish reports it
                                if (m_bSucceeded)
                                    onFailure(statusCode, headers, String.valueOf(response), throwable);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String sMsg, Throwable throwable)
                            {
                                // HttpError carries the HTTP status and a message picked by
                                // httpFailureMsg, but no body.
                                RESTClient.m_lastResult = HttpResults.HttpError;
                                App.log("ERRO", "doHttpCall." + sFunction + ".onFailure", "", statusCode + ";" + sMsg);
                                if (callEnded != null)
                                    callEnded.doEndCall(sFunction, HttpResults.HttpError, statusCode, RESTClient.httpFailureMsg(statusCode), null);
                            }
                        }
                    );
            }
        }
        catch (Exception ex)
        {
            // Setup errors give Exception with code -1 and the exception's own message.
            App.log("ERRO", "doHttpCall." + sFunction + ".exception", "", ex.getMessage());
            if (callEnded != null)
                callEnded.doEndCall(sFunction, HttpResults.Exception, -1, ex.getMessage(), null);
        }
    }

    /**
     * Maps an HTTP status to a user message. 404 gives err_noresp, the same text used when nothing
     * answers; 500 gives err_respserv; any other code, such as 403, gives err_respunk.
     */
    public static String httpFailureMsg(int statusCode)
    {
        if (statusCode == HttpStatus.SC_NOT_FOUND)
            return App.getString(R.string.err_noresp);
        else
            if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
                return App.getString(R.string.err_respserv);
            else
                return App.getString(R.string.err_respunk);
    }

    /**
     * Turns a service result code into a localized message through ResultCode.fromInt; any value
     * without its own case falls to ERR_UNKNOWN.
     */
    public static String getErrorCode(int code)
    {
        ResultCode rescode = ResultCode.fromInt(code);
        switch (rescode)
        {
            case Ok:  return App.getString(R.string.MSG_NOERROR);
            case NotFound:  return App.getString(R.string.ERR_NOTFOUND);
            case InvalidRegistration:  return App.getString(R.string.ERR_INVALIDREGISTRATION);
            case InternalException:  return App.getString(R.string.ERR_INTERNALEXCEPTION);
            case InvalidUploadFile: return App.getString(R.string.ERR_INVALIDUPLOADFILE);
            case InvalidParameter: return App.getString(R.string.ERR_INVALIDPARAMETER);
            case OperationFailed:  return App.getString(R.string.ERR_OPERATIONFAILED);
            case InvalidLogin:  return App.getString(R.string.ERR_INVALIDLOGIN);
            case NoDataBase:  return App.getString(R.string.ERR_NODATABASE);
            default: return App.getString(R.string.ERR_UNKNOWN);
        }
    }

    /**
     * Joins the server's description and the message for the code with a newline: "Bad id" with
     * the code for InvalidParameter gives "Bad id\n" followed by that code's text. When App.isNull
     * rejects the description, only the code's message is returned, with no leading newline.
     */
    public static String getErrMsg(int code, String sDescription)
    {
        StringBuilder sb = new StringBuilder();
        if (!App.isNull(sDescription))
            sb.append(sDescription);
        // Checks the builder rather than the input so the newline appears only when a description
        // was really appended.
        if (sb.length() > 0)
            sb.append("\n");
        sb.append(getErrorCode(code));
        return sb.toString();
    }

    /**
     * Update-service endpoints. getVersion can be pointed elsewhere through the luzverde.version
     * system property; download always uses its constant.
     */
    private static String THEMIS_SVC_VERSION = "https://updates.example/update/version";
    private static String THEMIS_SVC_DOWNLOAD = "https://updates.example/update/download";

    /**
     * Asks the update service for the current version, with fixed appCode and vatCode query
     * parameters and the same no-network, TimedOut, Ok/Failed-by-Code and HttpError handling as
     * doSyncCall. It blocks until done, and every callback and log line names the call by
     * THEMIS_SVC_VERSION, even when the property sends the request elsewhere.
     */
    public static void getVersion(final HttpCallEnded callEnded)
    {
        try
        {
            RESTClient.m_lastResult = HttpResults.Ok;
            if (!RESTClient.isNetworkConnectionAvailable())
            {
                RESTClient.m_lastResult = HttpResults.TimedOut;
                if (callEnded != null)
                    callEnded.doEndCall(THEMIS_SVC_VERSION, HttpResults.TimedOut, -1, App.getString(R.string.ERR_NONET), null);
            }
            else
            {
                SyncHttpClient client= RESTClient.getSyncClient();
                // Fixed identification parameters, the same two sent by download.
                RequestParams params = new RequestParams();
                params.add("appCode", "YOUR_APP_CODE");
                params.add("vatCode", "YOUR_VAT_CODE");
                // The luzverde.version system property, when set, replaces the constant as the
                // request URL.
                client.get(System.getProperty("luzverde.version", THEMIS_SVC_VERSION), params, new JsonHttpResponseHandler()
                        {
                            // Same meaning as in the other handlers: some response arrived.
                            private boolean m_bSucceeded = false;

                            @Override
                            public void onFinish()
                            {
                                super.onFinish();
                                // Only path that reports a server that never answered.
                                if (!m_bSucceeded)
                                {
                                    RESTClient.m_lastResult = HttpResults.TimedOut;
                                    if (callEnded != null)
                                        callEnded.doEndCall(THEMIS_SVC_VERSION, HttpResults.TimedOut, -1, App.getString(R.string.err_noresp), null);
                                }
                            }

                            @Override
                            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response)
                            {
                                m_bSucceeded = true;
                                super.onPreProcessResponse(instance, response);
                            }

                            @Override
                            public void onProgress(long totalBytes, long totalSize)
                            {
                                m_bSucceeded = true;
                                // Integer ratio of progress: 0 until the body is complete, then 1.
                                Log.d("PRG", THEMIS_SVC_VERSION + ", " + Long.toString(totalBytes/totalSize));
                                super.onProgress(totalBytes, totalSize);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                            {
                                try
                                {
                                    // The version answer uses the same Code convention as the
                                    // service calls.
                                    int res = response.getInt("Code");
                                    if (res == ResultCode.Ok.getValue())
                                    {
                                        RESTClient.m_lastResult = HttpResults.Ok;
                                        if (callEnded != null)
                                            callEnded.doEndCall(THEMIS_SVC_VERSION, HttpResults.Ok, statusCode, "", response);
                                    }
                                    else
                                    {
                                        // A non-Ok Code is Failed; the body is passed on with the
                                        // combined description and code message.
                                        RESTClient.m_lastResult = HttpResults.Failed;
                                        App.log("INFO", "doHttpCall." + THEMIS_SVC_VERSION + ".onSuccess", params.toString(), response.toString());
                                        if (callEnded != null)
                                            callEnded.doEndCall(THEMIS_SVC_VERSION, HttpResults.Failed, statusCode, RESTClient.getErrMsg(res, response.getString("Description")), response);
                                    }
                                }
                                catch (JSONException ex)
                                {
                                    // Missing Code or Description fields end here as Exception,
                                    // with the parsed body attached.
                                    RESTClient.m_lastResult = HttpResults.Exception;
                                    App.log("ERRO", "doHttpCall." + THEMIS_SVC_VERSION + ".onSuccess", params.toString(), ex.getMessage());
                                    if (callEnded != null)
                                        callEnded.doEndCall(THEMIS_SVC_VERSION, HttpResults.Exception, statusCode, ex.getMessage(), response);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
                            {
                                // An error status with a JSON body, or none, lands here; when no answer came
                                // at all, onFinish reports it
                                if (m_bSucceeded)
                                    onFailure(statusCode, headers, String.valueOf(response), throwable);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String sMsg, Throwable throwable)
                            {
                                // HTTP errors report HttpError with a status-based message and no
                                // body.
                                RESTClient.m_lastResult = HttpResults.HttpError;
                                App.log("ERRO", "doHttpCall." + THEMIS_SVC_VERSION + ".onFailure", "", statusCode + ";" + sMsg);
                                if (callEnded != null)
                                    callEnded.doEndCall(THEMIS_SVC_VERSION, HttpResults.HttpError, statusCode, RESTClient.httpFailureMsg(statusCode), null);
                            }
                        }
                );
            }
        }
        catch (Exception ex)
        {
            // Setup failures are reported as Exception, but with the no-network text as the
            // message; the exception's own text goes only to the log.
            App.log("ERRO", "doHttpCall." + THEMIS_SVC_VERSION + ".exception", "", ex.getMessage());
            if (callEnded != null)
                callEnded.doEndCall(THEMIS_SVC_VERSION, HttpResults.Exception, -1, App.getString(R.string.ERR_NONET), null);
        }
    }

    /**
     * Same request and outcome handling as getVersion, sent to the download endpoint. The answer
     * is handled as a JSON object, and success still depends on its Code field being Ok.
     */
    public static void download(final HttpCallEnded callEnded)
    {
        try
        {
            // Reset before the network check so this call's outcome replaces any earlier one.
            RESTClient.m_lastResult = HttpResults.Ok;
            if (!RESTClient.isNetworkConnectionAvailable())
            {
                // No network: TimedOut with code -1, named by the download URL.
                RESTClient.m_lastResult = HttpResults.TimedOut;
                if (callEnded != null)
                    callEnded.doEndCall(THEMIS_SVC_DOWNLOAD, HttpResults.TimedOut, -1, App.getString(R.string.ERR_NONET), null);
            }
            else
            {
                // Blocking client, so this method returns only after the callback has run.
                SyncHttpClient client= RESTClient.getSyncClient();
                RequestParams params = new RequestParams();
                params.add("appCode", "YOUR_APP_CODE");
                params.add("vatCode", "YOUR_VAT_CODE");
                // No property override here; the constant URL is always used.
                client.get(THEMIS_SVC_DOWNLOAD, params, new JsonHttpResponseHandler()
                        {
                            // Set once any response reaches the handler, whatever its status.
                            private boolean m_bSucceeded = false;

                            @Override
                            public void onFinish()
                            {
                                super.onFinish();
                                // Reports TimedOut only when no response ever arrived.
                                if (!m_bSucceeded)
                                {
                                    RESTClient.m_lastResult = HttpResults.TimedOut;
                                    if (callEnded != null)
                                        callEnded.doEndCall(THEMIS_SVC_DOWNLOAD, HttpResults.TimedOut, -1, App.getString(R.string.err_noresp), null);
                                }
                            }

                            @Override
                            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response)
                            {
                                m_bSucceeded = true;
                                super.onPreProcessResponse(instance, response);
                            }

                            @Override
                            public void onProgress(long totalBytes, long totalSize)
                            {
                                // Progress events also count as having received a response.
                                m_bSucceeded = true;
                                Log.d("PRG", THEMIS_SVC_DOWNLOAD + ", " + Long.toString(totalBytes/totalSize));
                                super.onProgress(totalBytes, totalSize);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                            {
                                try
                                {
                                    // The body must carry an integer Code; anything else is
                                    // reported as Exception.
                                    int res = response.getInt("Code");
                                    if (res == ResultCode.Ok.getValue())
                                    {
                                        RESTClient.m_lastResult = HttpResults.Ok;
                                        if (callEnded != null)
                                            callEnded.doEndCall(THEMIS_SVC_DOWNLOAD, HttpResults.Ok, statusCode, "", response);
                                    }
                                    else
                                    {
                                        // Failed keeps the body and a message built from
                                        // Description and the code.
                                        RESTClient.m_lastResult = HttpResults.Failed;
                                        App.log("INFO", "doHttpCall." + THEMIS_SVC_DOWNLOAD + ".onSuccess", params.toString(), response.toString());
                                        if (callEnded != null)
                                            callEnded.doEndCall(THEMIS_SVC_DOWNLOAD, HttpResults.Failed, statusCode, RESTClient.getErrMsg(res, response.getString("Description")), response);
                                    }
                                }
                                catch (JSONException ex)
                                {
                                    // Field errors in the JSON become Exception, with the body
                                    // still attached.
                                    RESTClient.m_lastResult = HttpResults.Exception;
                                    App.log("ERRO", "doHttpCall." + THEMIS_SVC_DOWNLOAD + ".onSuccess", params.toString(), ex.getMessage());
                                    if (callEnded != null)
                                        callEnded.doEndCall(THEMIS_SVC_DOWNLOAD, HttpResults.Exception, statusCode, ex.getMessage(), response);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
                            {
                                // An error status with a JSON body, or none, lands here; when no answer came
                                // at all, onFinish reports it
                                if (m_bSucceeded)
                                    onFailure(statusCode, headers, String.valueOf(response), throwable);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String sMsg, Throwable throwable)
                            {
                                // Error status: HttpError with the httpFailureMsg text and a null
                                // body.
                                RESTClient.m_lastResult = HttpResults.HttpError;
                                App.log("ERRO", "doHttpCall." + THEMIS_SVC_DOWNLOAD + ".onFailure", "", statusCode + ";" + sMsg);
                                if (callEnded != null)
                                    callEnded.doEndCall(THEMIS_SVC_DOWNLOAD, HttpResults.HttpError, statusCode, RESTClient.httpFailureMsg(statusCode), null);
                            }
                        }
                );
            }
        }
        catch (Exception ex)
        {
            // Setup failures give Exception with the no-network text; the real message is only
            // logged.
            App.log("ERRO", "doHttpCall." + THEMIS_SVC_DOWNLOAD + ".exception", "", ex.getMessage());
            if (callEnded != null)
                callEnded.doEndCall(THEMIS_SVC_DOWNLOAD, HttpResults.Exception, -1, App.getString(R.string.ERR_NONET), null);
        }
    }

    /**
     * Outcome categories passed to HttpCallEnded: Ok and Failed come from the body's Code,
     * HttpError from an error status, Exception from JSON or setup errors, and TimedOut from no
     * network or no response.
     */
    public enum HttpResults
    {
        Ok,
        Failed,
        HttpError,
        Exception,
        TimedOut
    }

    /**
     * Receives each outcome. sFunction names the call (function name or update URL), httpres is
     * the HTTP status or -1 when none exists, sMessage is empty on Ok, and response is the parsed
     * body on Ok, Failed and JSON-field errors, null otherwise.
     */
    public static interface HttpCallEnded
    {
        void doEndCall(String sFunction, HttpResults result, int httpres, String sMessage, JSONObject response);
    }
}
