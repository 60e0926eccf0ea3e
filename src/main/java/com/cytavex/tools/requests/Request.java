package com.cytavex.tools.requests;

import android.net.Uri;
import android.os.StatFs;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.ProtocolException;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.CredentialsProvider;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpHead;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpRequestRetryHandler;

import com.cytavex.tools.requests.exceptions.FileIOException;
import com.cytavex.tools.requests.exceptions.NotEnoughSpaceException;
import com.cytavex.tools.requests.handlers.DataProcessor;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;
import com.cytavex.tools.requests.handlers.RequestSettingsHandler;
import com.cytavex.tools.requests.listeners.IRequestListener;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class Request implements Runnable
{
   public static final int HTTP_GET_REQUEST = 0;
   public static final int HTTP_POST_REQUEST = 1;
   public static final int HTTP_HEAD_REQUEST = 2;
   public static final int HTTP_PUT_REQUEST = 3;
   public static final int HTTP_DELETE_REQUEST = 4;


   /** request is waiting to start */
   public static final int STATUS_WAITING = 0;
   /** request is running */
   public static final int STATUS_RUNNING = 1;
   /** request finished without error*/
   public static final int STATUS_COMPLETE = 2;
   /** request finished with en error */
   public static final int STATUS_ERROR = 3;
   /** request is cancelled */
   public static final int STATUS_CANCELLED = 4;

   private static int nextRequestId = 100; 




   private int requestId;
   private RequestErrors error;
   private String errorMessage;


   private int requestType;
   private int requestStatus;
   private int retryCount;
   private int redirectCount;
   private String url = null;
   private boolean redirected;
   private String redirectedUrl = null;
   private String name = null;
   private byte[] postData = null;
   private byte[] responseBytes = null;
   private long downloadedLength = 0;
   private InputStream inputStream = null;
   private OutputStream outputStream = null;
   private DataProcessor dataProcessor = null;
   private DefaultHttpClient httpClient ;
   private IRequestListener requestListener = null;
   private IRequestProgressListener progressListener = null;
   private IRequestRedirectionListener redirectionListener = null;
   private RequestSettingsHandler settings = null;
   private CredentialsProvider credentialsProvider;
   private RequestCategory category = null;
   private HashMap<String, String> customHeaders = null;
   private HttpRequestBase httpRequest;
   private CloseableHttpResponse httpResponse = null;
   private int statusCode = 0;
   private long compressedBytesRead = 0;
   private boolean pendingFlag = false; 
   private static int bandwidthLimit;



   /**
    * Creates a request
    * <p></p>
    * @param name the file name used to store the response, may be null or empty to use the end of the url
    * @param url the url the request will connect to
    * @param type the type of the request
    * @param postData data to be posted with the request, should be null for Request.HTTP_GET_REQUESTs
    * @param category the category for the upload/download
    * @param settings the settings for the upload parameters
    * @param listener the listener the Request will notify for events related with its operation
    * @param redirectionListener the listener asked whether a redirection may be followed (may be null)
    * @param progressListener the listener notified of the progress (may be null)
    * @param customHeaders optional headers to be added to the http request (may be null or empty)  
    */
   public Request(String name, String url, int type, byte[] postData, RequestCategory category, RequestSettingsHandler settings,
         IRequestListener listener, IRequestRedirectionListener redirectionListener, IRequestProgressListener progressListener, HashMap<String, String> customHeaders)
   {
	   // Ids are unique per process, starting at 100, but the static counter is not synchronized
	   // across threads.
	   this.requestId = nextRequestId++;
	   this.error = RequestErrors.NO_ERROR;
	   this.errorMessage = "";
      // These defaults are overwritten below with the constructor arguments.
      this.requestType = HTTP_GET_REQUEST;
      this.requestStatus = STATUS_WAITING;
      this.retryCount = 0;
      this.redirectCount = 0;
      this.url = null;
      this.redirected = false;
      this.redirectedUrl = null;
      this.name = null;
      this.outputStream = null;
      this.inputStream = null;
      this.dataProcessor = null;
      this.requestListener = null;
      this.progressListener = null;
      this.redirectionListener = null;
      this.settings = null;
      this.category = null;
      this.customHeaders = null;
      this.httpResponse = null;
      this.statusCode = 0;
      this.compressedBytesRead = 0;
      this.pendingFlag = false;

      this.name = name; 
      this.url = url;
      this.requestType = type;
      this.postData = postData;
      this.category = category;
      this.settings = settings;
      this.requestListener = listener;
      this.redirectionListener = redirectionListener;
      this.progressListener = progressListener;
      this.customHeaders = customHeaders;
   }

   /**
    * @return the id of the request, can be useful to identify an upload/download request
    */
   public int getId()
   {
      return this.requestId;
   }

   /**
    * @return the current status of the request
    */
   synchronized public int getRequestStatus()
   { 
	   return this.requestStatus;
   }   

   public int getStatusCode(){
	   return this.statusCode;
   }

   /**
    * @return the current error for the request
    */
   public RequestErrors getRequestError()
   {   return this.error; }

   /**
    * @return the current error message for the request
    */
   public String getRequestErrorMessage()
   {   return this.errorMessage; }

   public byte[] getResponseBytes()
   {
      return this.responseBytes;
   }

   /**
    * @return the category used to create this request
    */
   public RequestCategory getCategory()
   { return this.category; }

   /**
    * @return the url of the request
    */
   public String getUrl()
   { return this.url; }   

   /**
    * @return the redirected url if the request caused redirections
    */
   public String getRedirectedUrl()
   { return this.redirectedUrl; }

   /**
    * @return the type of the request (one of the HTTP_*_REQUEST constants)
    */
   public int getRequestType()
   { return this.requestType; }

   public byte[] getPostData()
   { return this.postData; }
   
   
   public String getName()
	   { return this.name; }   
   
   
   public String getDirectoryPath(){
	   
       // Memory-only requests have no target directory or file.
       if(this.settings.keepDataInMemory()) // no need for the file name
           return null;

       String path = this.settings.getDataDirPath();
       if(!path.endsWith("/")) path += "/";
       
       return path;
   }



   public String getFilePath(){
	   String fileName = null;
       String filePath = null;
       
       if(this.settings.keepDataInMemory()) // no need for the file name
           return null;

       String path = this.settings.getDataDirPath();
       if(!path.endsWith("/")) path += "/";

       // using the given file name (IMPORTANT : we don't manage directories)
       if(name != null && name.length() >= 1)
       {    fileName = name;
    	   filePath = path + fileName;
       }
       // no file name, we'll use the url to determine the name
       else
       {
    	   if(url.endsWith("/")) // the url is on a directory
    	   {    
    		   String urlWithoutTrailingSlash = this.url.substring(0, this.url.length()-1);
    		   int fileNameIndex = urlWithoutTrailingSlash.lastIndexOf("/");
    		   fileName = urlWithoutTrailingSlash.substring(fileNameIndex+1);
    		   filePath = path + fileName;
    	   }
    	   else // there is a file name to use
    	   {
    		   int fileNameIndex = url.lastIndexOf("/");
    		   // Query strings stay part of the name, e.g. ".../f.bin?x=1" gives "f.bin?x=1".
    		   fileName = url.substring(fileNameIndex+1);
    		   filePath = path + fileName;
    	   }
       }
       return filePath;
   }



   /************************** Request worker methods **********************************************/

   @Override
   public void run()
   {
	   
	   // Only a WAITING request may start; a second run() or a run after cancel returns at once.
	   synchronized(this){
		   if(this.requestStatus != STATUS_WAITING) {
			   
			   return;
		   }
	   }
      
	   try {
		    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		} catch(Exception e) {
			
		}
	   // Set before the client is built so cancel during setup blocks the loop from starting.
	   changeStatus(STATUS_RUNNING);

	   // Prepare the http client before running the loop
	   prepareClient();

	   // The loop ends when the status leaves RUNNING (complete, error, cancelled) or the retry
	   // budget from settings is used up.
	   while(this.requestStatus == STATUS_RUNNING && this.retryCount < this.settings.getRetryCount())
	   {
		   performAttempt();
	   }
   }

   /**
    * Status changes to CANCELLED even when notify is false; the connection is aborted and the file
    * stream closed only when notify is true and a request exists.
    */
   public void cancel(boolean notify) {
	   changeStatus(STATUS_CANCELLED);
	   
	   if(notify && httpRequest != null) {
		   httpRequest.abort();

		   if(outputStream != null){
			   try {
				   outputStream.close();
				   outputStream = null;
			   } catch(Exception e){
				   e.printStackTrace();
			   }
		   }
	   }
   }   

   /**
    * @return An array of response headers. or null if a response was not yet
    * received
    */
   public Header[] getResponseHeaders()
   {
      if(this.httpResponse != null)
    	  return this.httpResponse.getAllHeaders();
      else
         return null;
   }

   public synchronized void changeStatus(int status){

	   // CANCELLED is terminal: no later status change is applied or reported, so cancel wins over
	   // any completion racing with it.
	   if(this.requestStatus == status || this.requestStatus == Request.STATUS_CANCELLED) {
		   return;
	   }

	   RQMLog.d("Request", "changeStatus: " + status);
	   this.requestStatus = status;
	   // The listener is called while holding this object's lock, and requestListener must be
	   // non-null.
	   requestListener.onRequestStateChanged( this, this.requestStatus);	   
   }

   /**
    * The client comes from settings and is prepared once per Request; retries and redirects reuse
    * it.
    */
   private void prepareClient(){
	   if(httpClient != null) return;
	   this.httpClient = this.settings.getHttpClient();
	   this.httpClient.getConnectionManager().closeIdleConnections(10, TimeUnit.SECONDS);
       // One library-level retry with no retry of sent requests; higher-level retries are counted
       // by this class.
       this.httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(1, false));
       // Redirects are handled by hand in performAttempt so the redirection listener can approve
       // each one.
       this.httpClient.setRedirectHandler(new RequestNoRedirectHandler());

	   if(settings.useCookieStore()) {
		   this.httpClient.setCookieStore(settings.getCookieStore());
		   settings.getCookieStore().getCookies();	   
	   }

	   if(credentialsProvider != null) {
		   httpClient.setCredentialsProvider(credentialsProvider);
	   }
   }

   /**
    * Performs attempt to establish a connection, and possibly reads response into outputStream
    */
   private void performAttempt() {
	   try{
		   RQMLog.d("Request", "launching request for url : " + ((this.redirectedUrl == null)?this.url:this.redirectedUrl));

		   switch(this.requestType)
		   {
		   case Request.HTTP_GET_REQUEST:
			   httpRequest  = new HttpGet();
			   break;
		   case Request.HTTP_POST_REQUEST :
			   httpRequest  = new HttpPost();
			   break;
		   case Request.HTTP_HEAD_REQUEST :
			   httpRequest  = new HttpHead();
			   break;
		   case Request.HTTP_PUT_REQUEST :
			   httpRequest  = new HttpPut();
			   break;   
		   case Request.HTTP_DELETE_REQUEST :
			   httpRequest  = new HttpDelete();
			   break;   
		   }

		   // Each attempt builds a fresh request object aimed at the latest redirect target when
		   // one exists.
		   httpRequest.setURI(URI.create(this.redirectedUrl == null ? this.url : this.redirectedUrl));

		   HashMap<String, String> h = this.settings.getCustomHeaders();
		   if(h != null)
		   {
			   String key, value;
			   for(Map.Entry<String, String> e: h.entrySet())
			   {
				   key = e.getKey();
				   value = e.getValue();
				   httpRequest.setHeader(key, value);
				   RQMLog.d("Request", "one header is " + key + " : " + value);
			   }
		   }

		   // Per-request headers are applied after the settings headers and setHeader replaces, so
		   // a per-request value wins for the same name.
		   h = this.customHeaders;
		   if(h != null)
		   {
			   String key, value;
			   for(Map.Entry<String, String> e: h.entrySet())
			   {
				   key = e.getKey();
				   value = e.getValue();
				   httpRequest.setHeader(key, value);
				   RQMLog.d("Request", "one header is " + key + " : " + value);
			   }
		   }

		   // File resume setup must run before execute so the Range header goes out with this
		   // attempt.
		   if(!this.settings.keepDataInMemory())
			   prepareFileTarget(this.httpRequest);

		   // POST request body
		   if(this.requestType == Request.HTTP_POST_REQUEST)
		   {
			   if(this.postData != null) {
				   // BINARY OR PLAIN POST   
				   ((HttpPost)this.httpRequest).setEntity(new ByteArrayEntity(this.postData));
			   }
		   }

		   RQMLog.d("Request", "request host: " + httpRequest.getURI().getHost());
		   
			this.httpResponse = this.httpClient.execute(this.httpRequest);
			this.statusCode = this.httpResponse.getStatusLine().getStatusCode();

			RQMLog.d("Request", "request status code: " + this.statusCode);

			// Cookies are saved for any response status as soon as headers arrive.
			if(this.httpResponse != null && settings != null && settings.useCookieStore()) {
				try {
					settings.saveCookies();
				} catch(Exception e) {

				}
			}
			// Only 200 and 206 can finish with a body read; 3xx sets a new target for the next
			// attempt, 416 with bytes already on disk counts as complete, and every other code
			// falls into default as an HTTP error.
			switch(this.statusCode)
			{
			case HttpStatus.SC_OK:
			case HttpStatus.SC_PARTIAL_CONTENT:

				// read a partial body, or a full body unless its length matches what is already downloaded
				if(this.statusCode == HttpStatus.SC_PARTIAL_CONTENT || this.httpResponse.getEntity() == null || this.httpResponse.getEntity().getContentLength() != this.downloadedLength){

					readResponseBody(this.httpResponse);
					RQMLog.d("Request", "readResponse complete, mRequestStatus: " + this.requestStatus);

					if(this.requestStatus != Request.STATUS_CANCELLED) {
						changeStatus(STATUS_COMPLETE);
					}
					break; 
				}         

				if(this.progressListener != null)
					this.progressListener.onProgressChanged(requestId, this.downloadedLength, this.downloadedLength);

				Header[] responseHeaders = this.httpResponse.getAllHeaders();
				if(responseHeaders != null)
					for(int a=0; a<responseHeaders.length; a++)
						RQMLog.d("Request", "response header : " + responseHeaders[a].getName()
								+ " : " + responseHeaders[a].getValue());

				// set complete
				changeStatus(STATUS_COMPLETE);

				// Abort connections and stop looping
				this.httpRequest.abort();
				this.httpResponse = null;    

				break;       
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_TEMPORARY_REDIRECT:
			case HttpStatus.SC_MOVED_TEMPORARILY:
			case HttpStatus.SC_SEE_OTHER:
				// Throws ProtocolException if there is no Location header, which is handled as a
				// server protocol error and retried.
				this.redirectedUrl = this.httpRequest.getURI().resolve(getLocationUrl(this.httpResponse)).toString();
				this.redirected = true;


				RQMLog.d("Request", "request redirected");
				if(redirectionListener != null){
					RQMLog.d("Request", "request redirected, ask listener");
					// The listener sees the count of redirects already followed; refusing ends the
					// request with REDIRECTION_CANCELLED.
					boolean acceptRedirect = redirectionListener.onRedirectionPossible(this.requestId, this.redirectCount, this.redirectedUrl);
					if(!acceptRedirect){
						this.error = RequestErrors.REDIRECTION_CANCELLED;
						this.errorMessage = "Redirection cancelled by listener";
						changeStatus(STATUS_ERROR);
						break;
					}
				}
				this.redirectCount++;
				break;

			// 416 after a partial download means the file already holds everything the server can
			// send, so it counts as complete; with nothing downloaded it falls through to the
			// error branch below.
			case HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE:
				if(this.downloadedLength > 0){
					changeStatus(STATUS_COMPLETE);
					break;
				}
			// Error bodies are read only when asked for or when data is kept in memory, so a
			// caller can still inspect the server's error payload.
			default:
				if(this.settings.getContentOnError() || this.settings.keepDataInMemory()) // this means the user wants all the content available even if the server returned an error
					readResponseBody(this.httpResponse); 

				this.error = RequestErrors.HTTP_ERROR_CODE;
				this.errorMessage = String.valueOf(this.statusCode) +":"+ this.httpResponse.getStatusLine().getReasonPhrase();

				//Change status so user knows what is happening
				if(this.requestStatus != Request.STATUS_CANCELLED){
					changeStatus(STATUS_ERROR);
				}
			}
	    } 
		catch (SocketTimeoutException e) {
		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   this.error = RequestErrors.IO_ERROR;
		   this.errorMessage = e.getMessage();
		   e.printStackTrace();
		}
		catch (SocketException e) {
		   if(this.outputStream != null){
			   try{
				   this.outputStream.close();
				   this.outputStream = null;
			   } catch(IOException ioe){
				   ioe.printStackTrace();
			   }
		   }

		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   this.error = RequestErrors.IO_ERROR;
		   this.errorMessage = e.getMessage();
		   e.printStackTrace();
		}   
		catch (UnknownHostException e) {
		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;

		   try{
			   Uri uri = Uri.parse(url);
			   InetAddress.getByName(uri.getHost());

		   }catch(UnknownHostException ex){
			   ex.printStackTrace();
		   } catch(Exception ex){
			   ex.printStackTrace();
		   }

		   this.error = RequestErrors.IO_ERROR;
		   this.errorMessage = e.getMessage();
		   e.printStackTrace();
		}
		catch (ClientProtocolException e) {
		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   this.error = RequestErrors.CLIENT_PROTOCOL_ERROR;
		   this.errorMessage = e.getMessage();
		   e.printStackTrace();
		}
		catch(FileIOException e){
		   this.error = RequestErrors.FILE_IO_ERROR;	
		   this.errorMessage = e.getMessage();	
		   e.printStackTrace();

		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   changeStatus(STATUS_ERROR);

		} 
		catch (IOException e) {
		   // may be caused by a socket timeout ... or even a file not found! (anyway, it's an IO-related error)
		   this.error = RequestErrors.IO_ERROR;

		   // Timeouts that arrive as plain IOExceptions are recognised only by "time" in the
		   // message.
		   if(e.getMessage() != null && e.getMessage().toLowerCase().contains("time")) {
			   this.error = RequestErrors.TIMEOUT_ERROR;
		   } else if (e instanceof FileNotFoundException) { 
			   this.error = RequestErrors.FILE_IO_ERROR;
		   }

		   this.errorMessage = e.getMessage();

		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   e.printStackTrace();
		}
		catch(ProtocolException e){
		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   this.error = RequestErrors.SERVER_PROTOCOL_ERROR;
		   this.errorMessage = e.getMessage();
		   e.printStackTrace();

		}
		catch(IllegalArgumentException iae){
		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   this.error = RequestErrors.ILLEGAL_ARGUMENT_ERROR;
		   this.errorMessage = iae.getMessage();
		   iae.printStackTrace();
		}
		catch(NotEnoughSpaceException nese) {
		   this.error = RequestErrors.NOT_ENOUGH_SPACE_ERROR;
		   this.errorMessage = nese.getMessage();

		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   changeStatus(STATUS_ERROR);
		   nese.printStackTrace();

		}
		catch(IllegalStateException ise){
		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   ise.printStackTrace();
		   this.error = RequestErrors.ILLEGAL_ARGUMENT_ERROR;
		   this.errorMessage = ise.getMessage();
		}
		catch(Exception e)
		{
		   e.printStackTrace();
		   if(this.httpRequest != null) { this.httpRequest.abort(); }
		   this.httpResponse = null;
		   this.error = RequestErrors.ILLEGAL_ARGUMENT_ERROR;
		   this.errorMessage = e.getMessage();

		}
		finally {
			// prevent resources leaks
			try{ if(this.inputStream != null) this.inputStream.close(); }catch(Exception e){}
			try{ if(this.outputStream != null) this.outputStream.close(); }catch(Exception e){}			

			// onErrorReading runs after an attempt whose body read set a processor but did not
			// reach its end.
			if(dataProcessor != null) dataProcessor.onErrorReading();

			if(this.httpResponse != null){
				try{ 
					this.httpResponse.close(); 
					this.httpResponse = null;
				} catch(Exception e){
					e.printStackTrace();
				} 
			}
		}

   // A redirect attempt uses one retry; the next loop pass uses redirectedUrl, so only the settings
   // retry count and the listener bound the number of redirects.
   if(this.redirected) // there was a 3xx results, connection closed, then headers analyzed and this new attempt catched
   {
     this.redirected = false;
     this.retryCount++;
   }
   else
   {
     // Every recorded error, including HTTP error codes, uses one retry; error is never reset to
     // NO_ERROR, so later successful redirects after an error still count as retries.
     if(this.error != RequestErrors.NO_ERROR) // this is an acceptable error, so just retry
        this.retryCount++;
   }

 
   if(this.requestStatus != STATUS_COMPLETE)
      RQMLog.d("Request", "an error occured?, mRequestStatus:"+ this.requestStatus);


   // After the last allowed attempt, a request neither complete nor cancelled is forced into
   // STATUS_ERROR so listeners always get a final state.
   if(this.retryCount >= this.settings.getRetryCount() && this.requestStatus != Request.STATUS_COMPLETE && this.requestStatus != Request.STATUS_CANCELLED )
      changeStatus(STATUS_ERROR);
}



   /**
    * Read data from the response, and write it to the data processor, a byte array or a file
    * <p></p>
    * @param response the http response containing the data to read
    * @throws IOException can be thrown during an error with input stream (reading of writing - mostly disk-related)
    */
   private void readResponseBody(HttpResponse response) throws FileIOException, NotEnoughSpaceException, IOException{

      Header[] responseHeaders = response.getAllHeaders();
      if(responseHeaders != null)
         for(int a=0; a<responseHeaders.length; a++)
            RQMLog.d("Request", "response header : "+ responseHeaders[a].getName() + " : " + responseHeaders[a].getValue());

      this.dataProcessor = null;
      long toDownload = 0;

      if(response.getEntity() != null)
         toDownload = response.getEntity().getContentLength();

      RQMLog.d("Request", "to download for request is "+ toDownload);
      int bufferSize = this.settings.getBufferSize();
      byte[] data = new byte[bufferSize];
      int bytesRead = 0;
      
      // Only for file output not handled by a processor is the parent directory created here.
      if(!this.settings.keepDataInMemory() && !this.settings.processDataOnTheFly(name)) // context check whether to check for directory existence
      {     
      File dir = (new File(getFilePath())).getParentFile();
	      
         if(!dir.exists())
            dir.mkdirs();
      }

      boolean useCompression = false;
      Header encoding = response.getFirstHeader("Content-Encoding");
      this.compressedBytesRead = 0;
      // With gzip, the wrapper counts compressed bytes from the network so progress and resume
      // offsets match wire bytes rather than decompressed bytes.
      if(encoding != null && encoding.getValue().equalsIgnoreCase("gzip"))
      {
        RQMLog.d("Request", "response is gzip encoded, using a gzipinputstream");
        useCompression = true;
        this.inputStream = new GZIPInputStream(new FilterInputStream(response.getEntity().getContent())
        {
           @Override
           public synchronized int read() throws IOException{
              compressedBytesRead++;
              return super.read();
           }
           
           @Override
           public synchronized int read(byte[] b, int off, int len) throws IOException{
              int bytesRead = super.read(b, off, len);
              // Adds -1 at end of stream, leaving the counter one low after the last read.
              compressedBytesRead += bytesRead;
              return bytesRead;
           }
        });
      }  
      else{
    	  inputStream = (response.getEntity() != null) ? response.getEntity().getContent() : null;
      }

      // A data processor replaces the output stream; outputStream stays null in that case.
      if(this.inputStream != null && this.settings.processDataOnTheFly(name))
      {
          this.dataProcessor = this.settings.getDataProcessor(name);
          this.dataProcessor.prepare();
      }
      else
      {
         // keep in memory case
         if(this.settings.keepDataInMemory())
         {
            // Content-Length sizes the memory buffer; unknown (-1) or 0 starts at 100 bytes and
            // grows.
            int memoryBufferSize = (toDownload > 0)? (int)toDownload: 100;
            RQMLog.d("Request", "creating memory output stream with size : "+ memoryBufferSize);
            this.outputStream = new ByteArrayOutputStream(memoryBufferSize);
         }
         // put data in file case
         else
         {
            RQMLog.d("Request", "creating file output stream");
            // Appends only under the RESUME policy; otherwise the file is truncated even if a
            // Range was sent.
            this.outputStream = new FileOutputStream(getFilePath(), this.settings.getExistingFilePolicy().equals(RequestFilePolicies.RESUME));
         }
      }


      if(this.inputStream != null)
      {
         long startTime = System.currentTimeMillis();
         long endTime = System.currentTimeMillis();
         float speed;
         long compressedBytes = 0;
         long oldCompressedBytes = 0;

         RQMLog.d("Request", "will start reading from input stream");
         int lastProgressValue = 0, progress = 0;
         // Cancellation is checked after each read, so a cancelled transfer stops within one
         // buffer.
         while((bytesRead = this.inputStream.read(data, 0, bufferSize)) > -1 && this.requestStatus != Request.STATUS_CANCELLED)
         {
            endTime = System.currentTimeMillis();
            // Rate is buffer size over time since the last chunk, in bytes per millisecond, about
            // KB per second, matching bandwidthLimit; a 0 ms gap gives Infinity.
            speed = bufferSize/(float)(endTime - startTime);

            try{
               if(this.dataProcessor != null)
                   this.dataProcessor.onMoreDataAvailable(data, 0, bytesRead);
               else{
            	   this.outputStream.write(data, 0, bytesRead);
               }
               // in the case of a gzip compressed content, the downloaded length will not match the length of the data written in the file
               // --> keep the downloaded length as the number of bytes read from the compressed response
               if(useCompression)
               {
                  compressedBytes = this.compressedBytesRead - oldCompressedBytes;
                  oldCompressedBytes = this.compressedBytesRead;
               }
               else
                  compressedBytes = bytesRead;

               this.downloadedLength += compressedBytes;
               toDownload -= compressedBytes;
               progress += compressedBytes;

               // no progress listener, no update, but if we're at the end we also need to set the progress right
               if(this.progressListener != null && (progress > lastProgressValue || toDownload == 0))
               {
                  // Notify the listener of the progress so far; it returns the progress step before the next notification
                  lastProgressValue = this.progressListener.onProgressChanged(this.requestId, this.downloadedLength, this.downloadedLength + toDownload);
                  // the request is no longer running, abort the connection
                  if(getRequestStatus() != Request.STATUS_RUNNING){
                	  httpRequest.abort();
                  }
                  progress = 0;
               }
               if(bandwidthLimit > 0 && speed > bandwidthLimit)
               {
                  try
                  {
                     // sleep in proportion to how much faster than allowed the transfer is
                     Thread.sleep((long)((speed - bandwidthLimit)/300)*(endTime - startTime));
                  } catch (InterruptedException e){e.printStackTrace();}
               }

               startTime = System.currentTimeMillis();
            }
            catch(IOException e)
            {
               this.httpRequest.abort();
               RQMLog.d("Request", "exception when reading input stream: "+ e.getMessage());
               if(this.outputStream != null){
                  this.outputStream.close();
                  this.outputStream = null;
               }
               // It seemed better to not track all possible IO Exceptions which can occur when writing in the file (eg. READ-ONLY, SDCARD REMOVED, ...)
               // which can make a big number of exceptions, but only check the free space on the file system in this context
               // if there s not enough space left on the file system : StatFS
               // else the cause of the error is unknown

               if(this.settings.keepDataInMemory())
                   throw e;

               long freeSpace = availableSpace();
               // Less free space than one buffer is counted as a full disk; any other write
               // failure is a generic file error.
               if(freeSpace < bufferSize)
                  throw new NotEnoughSpaceException("There is not enough space left to finish the download");
               else
                  throw new FileIOException("An error occured while writting data on file");
            }
         }
         RQMLog.d("Request", "done reading input stream, downloaded= "+ this.downloadedLength);
         this.inputStream.close();
      }

      this.inputStream = null;

      // close output stream if opened
      if(this.outputStream != null)
      {
         OutputStream out = this.outputStream;

         // Use the data buffer for later reading
         if(out instanceof ByteArrayOutputStream)
            this.responseBytes = ((ByteArrayOutputStream)out).toByteArray();
         // sync the content of the file before notifying the end of the transfer
         else{
        	 try{
        		 FileOutputStream fout = (FileOutputStream)out;
        		 fout.getFD().sync();
        	 }catch(Exception e){};
         }

         out.close();
         this.outputStream = null;
      }

      // onEndReached comes only after a full read without exception; aborted reads end in
      // onErrorReading from performAttempt.
      if(this.dataProcessor != null) { this.dataProcessor.onEndReached(); this.dataProcessor = null; }
   }

   /**
    * Extracts the redirect location from the HTTP response
    * <p></p>
    * @param response the response received for a request
    * @return the value of the location header
    * @throws ProtocolException in case of a missing Location header
    */
   public String getLocationUrl(HttpResponse response) throws ProtocolException
   {
       if (response == null) 
         throw new IllegalArgumentException("HTTP response may not be null");
       Header locationHeader = response.getFirstHeader("location");
       if (locationHeader == null) 
           throw new ProtocolException("Received redirect response " + response.getStatusLine() + " but no location header");            
       return locationHeader.getValue();
   }

   /**
    * Create the directory receiving the file and set the information in case of resuming
    * <p></p>
    * @throws FileIOException in case the directory cannot be created (may be caused a 
    * non-write-enabled directory, sdcard mounted on a computer, etc...)
    */
   private void prepareFileTarget(HttpRequestBase request) throws FileIOException
   {
	  RQMLog.d("Request", "request response will be stored in a file");
      
      String dirPath = getDirectoryPath();
      File target = new File(dirPath);

      if(!target.exists())
      {
         // try to create the directory, and maybe fail (see errors above)
         if(!target.mkdirs()){
        	 if(!target.exists())
        		 throw new FileIOException("Could not create directory receiving the file: "+ dirPath);
         }
      }

      target = new File(getFilePath());

      RQMLog.d("Request", "name of the file : "+ target.getAbsolutePath());
      // the file already exists
      if(target.exists())
      {
         // if override existing file, delete it
         if(this.settings.getExistingFilePolicy() == RequestFilePolicies.OVERRIDE){
        	 try{
        		 target.delete();
        	 }catch(Exception e) {};
        	 this.downloadedLength = -1;
         }else{
        	 // Under any policy but OVERRIDE the existing file length becomes the resume offset;
        	 // the file stream is later opened in append mode only when the policy is RESUME.
        	 this.downloadedLength = target.length();         
         } 
      }
      else // file does not exist -> no ranging
      {
         // -1 rather than 0 marks a missing file, so the 200/206 length check never matches a
         // 0-length body against an absent file, and no Range header is sent.
         this.downloadedLength = -1;
      }

      // if we are resuming file transfer
      if(this.downloadedLength > 0 && request.getFirstHeader("Range") == null)
      {         
          // Open-ended range from the bytes already on disk, e.g. a 4096-byte file gives
          // "bytes=4096-"; a Range set by custom headers takes priority and is left untouched.
          request.setHeader("Range", "bytes="+ this.downloadedLength + "-");
      }
      
      if(this.downloadedLength > 0)
         RQMLog.d("Request", "will ask a start range of "+ this.downloadedLength);
   }

   /**
    * Using the StatFs utility object, try to determine the number of bytes remaining on the filesystem. Useful when
    * IOException occurs, to evaluate whether is is due to NO-SPACE-LEFT situation or something else.
    */
   private long availableSpace()
   { 
      StatFs stat = new StatFs(this.settings.getDataDirPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      
      // Both values are widened to long before multiplying so large volumes do not overflow int.
      return blockSize * availableBlocks;
   }




   /**
    * Shared by all requests; 0 or less turns throttling off.
    */
   public static void limitBandwidth(int bandwidthLimitInKBPerSec)
   {   bandwidthLimit = bandwidthLimitInKBPerSec; }

   public void setCredentialsProviders(CredentialsProvider can) {
	   this.credentialsProvider = can;
   }
}
