/*
 * Sends SOAP 1.1 requests to the configured web service and turns each reply into one of several
 * typed result objects. Every public method follows the same path: wrap the caller's SoapObject in
 * an envelope, map a type name in the tempuri encodedTypes namespace to a local class, post to
 * Constants.serviceUrl with a SOAPAction of Constants.serviceNamespace plus the request name, then
 * cast envelope.getResponse() to that class. No state is shared between calls, since each builds
 * its own envelope and transport. Failures are never thrown to the caller but show up in the
 * return value, which is then null or an empty default object.
 */
package com.norledex.mdm.util;

import com.norledex.mdm.common.AppCatalogItems;
import com.norledex.mdm.common.AppItems;
import com.norledex.mdm.common.CatalogItems;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.common.ComplexMore;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.samsung.common.ApplicationsInfo;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Server {

	/**
	 * Log tag for every Utils.Log and Utils.LogError call here, except the dump chunks, which are
	 * logged under their own title.
	 */
	public static final String TAG = "AMTELMDM_Server";
	
	/**
	 * Returns the Complex the server sent back. It returns null when the call or the parsing
	 * fails, or an empty new Complex when envelope or transport setup throws before the call. Of
	 * the public methods, only this one logs connection, SSL and unknown-host errors and the
	 * result's name and value, and it turns debug off so no dumps are written.
	 */
	public static Complex MakeWebServiceCall(SoapObject request)  {
		// Created first so its class can be passed to addMapping, and it is also the value
		// returned if the outer catch is reached before response is reassigned.
		Complex response = new Complex();
		Utils.Log(TAG,"WebService URL = " + Constants.serviceUrl);
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			// Tells the parser to build a Complex when the reply carries type Complex in this
			// namespace; without it getResponse would yield a SoapObject and the cast below would
			// fail.
			envelope.addMapping("http://tempuri.org/encodedTypes", "Complex", response.getClass());
			envelope.setOutputSoapObject(request);
			
			envelope.dotNet = false;
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(Constants.serviceUrl);
			// Makes the request begin with an explicit UTF-8 XML declaration.
			httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = false;
			Utils.Log(TAG,"WebService Call = " + Constants.serviceNamespace + request.getName());

			try {
				// Namespace and operation name are joined with no separator, so any separator must
				// already be part of serviceNamespace.
				httpTransport.call(Constants.serviceNamespace + request.getName(), envelope);
				
				if (httpTransport.debug) {
					DumpToLog("MakeWebServiceCall Request:", httpTransport.requestDump);
					DumpToLog("MakeWebServiceCall Response:", httpTransport.responseDump);
				}
				
				// A reply of another type throws ClassCastException here, which the general catch
				// below turns into null.
				response = (Complex) envelope.getResponse();
				
				// If getResponse returned null, this dereference throws and the general catch
				// again makes the result null.
				Utils.Log(TAG,"WebService result name = " + response.name);
				Utils.Log(TAG,"WebService result value = " + response.value);
				
			} catch (ConnectException e) {
				// The three network exceptions must be caught before Exception, because Java
				// rejects a subclass catch after its superclass; here each is logged and mapped to
				// null.
				Utils.LogError(TAG, "MakeWebServiceCall ConnectException:", e);
				response = null;
			} catch (SSLException e) {
				Utils.LogError(TAG, "MakeWebServiceCall SSLException:", e);
				response = null;
			} catch (UnknownHostException e) {
				Utils.LogError(TAG, "MakeWebServiceCall UnknownHostException:", e);
				response = null;
			} catch (Exception e) {
				Utils.LogError(TAG, "MakeWebServiceCall getResponse", e);
				response = null;
			}
		 
			// Runs after success or any inner catch, but is skipped when setup throws in the outer
			// try.
			httpTransport.reset();
			
		} catch (Exception e) {
			// Reached only for failures outside the inner try, so response keeps its pre-built
			// empty instance instead of null.
			Utils.LogError(TAG, "MakeWebServiceCall", e);
		}
				
		return response;
	}
	
	/**
	 * Same flow as MakeWebServiceCall for AppItems. The three network exceptions become null
	 * without being logged, and debug is on so the raw request and response are dumped.
	 */
	public static AppItems MakeWebServiceCall_App(SoapObject request)  {
		AppItems response = new AppItems();
		Utils.Log(TAG,"WebService URL = " + Constants.serviceUrl);
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.addMapping("http://tempuri.org/encodedTypes", "AppItems", response.getClass());
			envelope.setOutputSoapObject(request);
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(Constants.serviceUrl);
			httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// Debug must be true for requestDump and responseDump to be filled, since the dump
			// block below reads them.
			httpTransport.debug = true;
			Utils.Log(TAG,"WebService Call = " + Constants.serviceNamespace + request.getName());

			try {
				httpTransport.call(Constants.serviceNamespace + request.getName(), envelope);
				
				if (httpTransport.debug) {
					DumpToLog("MakeWebServiceCall_App Request:", httpTransport.requestDump);
					DumpToLog("MakeWebServiceCall_App Response:", httpTransport.responseDump);
				}
				
				response = (AppItems) envelope.getResponse();
			} catch (ConnectException e) {
				response = null;
			} catch (SSLException e) {
				response = null;
			} catch (UnknownHostException e) {
				response = null;
			} catch (Exception e) {
				Utils.LogError(TAG, "MakeWebServiceCall_App getResponse", e);
				response = null;
			}
		 
			httpTransport.reset();
			
		} catch (Exception e) {
			Utils.LogError(TAG, "MakeWebServiceCall_App", e);
		}
				
		return response;
	}
	
	/**
	 * Same flow as MakeWebServiceCall_App for CatalogItems; its dump titles reuse the
	 * MakeWebServiceCall_App labels, so dump lines from both methods look alike in the log.
	 */
	public static CatalogItems MakeWebServiceCall_Catalog(SoapObject request)  {
		CatalogItems response = new CatalogItems();
		Utils.Log(TAG,"WebService URL = " + Constants.serviceUrl);
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.addMapping("http://tempuri.org/encodedTypes", "CatalogItems", response.getClass());
			envelope.setOutputSoapObject(request);
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(Constants.serviceUrl);
			httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;
			Utils.Log(TAG,"WebService Call = " + Constants.serviceNamespace + request.getName());

			try {
				httpTransport.call(Constants.serviceNamespace + request.getName(), envelope);
				
				if (httpTransport.debug) {
					DumpToLog("MakeWebServiceCall_App Request:", httpTransport.requestDump);
					DumpToLog("MakeWebServiceCall_App Response:", httpTransport.responseDump);
				}
				
				response = (CatalogItems) envelope.getResponse();
			} catch (ConnectException e) {
				response = null;
			} catch (SSLException e) {
				response = null;
			} catch (UnknownHostException e) {
				response = null;
			} catch (Exception e) {
				Utils.LogError(TAG, "MakeWebServiceCall_Catalog getResponse", e);
				response = null;
			}
		 
			httpTransport.reset();
			
		} catch (Exception e) {
			Utils.LogError(TAG, "MakeWebServiceCall_Catalog", e);
		}
				
		return response;
	}
	
	/**
	 * Same flow, casting the reply to AppCatalogItems; returns null on call or parse failure and
	 * an empty AppCatalogItems if setup throws.
	 */
	public static AppCatalogItems MakeWebServiceCall_AppCatalog(SoapObject request)  {
		AppCatalogItems response = new  AppCatalogItems();
		Utils.Log(TAG,"WebService URL = " + Constants.serviceUrl);
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.addMapping("http://tempuri.org/encodedTypes", "CatalogItems", response.getClass());
			envelope.setOutputSoapObject(request);
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(Constants.serviceUrl);
			httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;
			Utils.Log(TAG,"WebService Call = " + Constants.serviceNamespace + request.getName());

			try {
				httpTransport.call(Constants.serviceNamespace + request.getName(), envelope);
				
				if (httpTransport.debug) {
					DumpToLog("MakeWebServiceCall_App Request:", httpTransport.requestDump);
					DumpToLog("MakeWebServiceCall_App Response:", httpTransport.responseDump);
				}
				
				response = (AppCatalogItems) envelope.getResponse();
			} catch (ConnectException e) {
				response = null;
			} catch (SSLException e) {
				response = null;
			} catch (UnknownHostException e) {
				response = null;
			} catch (Exception e) {
				Utils.LogError(TAG, "MakeWebServiceCall_AppCatalog getResponse", e);
				response = null;
			}
		 
			httpTransport.reset();
			
		} catch (Exception e) {
			Utils.LogError(TAG, "MakeWebServiceCall_AppCatalog", e);
		}
				
		return response;
	}
	
	/**
	 * Same flow for ComplexMore, differing only in registering a Base64 marshaller on the envelope
	 * before the body is set.
	 */
	public static ComplexMore MakeWebServiceCall_ComplexMore(SoapObject request)  {
		ComplexMore response = new ComplexMore();
		Utils.Log(TAG,"WebService URL = " + Constants.serviceUrl);
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Registering MarshalBase64 lets byte arrays be written as base64Binary in the request
			// and read back from the reply.
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envelope);
			envelope.bodyOut = request;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.addMapping("http://tempuri.org/encodedTypes", "ComplexMore", response.getClass());
			envelope.setOutputSoapObject(request);
			
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(Constants.serviceUrl);
			httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;
			Utils.Log(TAG,"WebServiceCall_ComplexMore Call = " + Constants.serviceNamespace + request.getName());

			try {
				httpTransport.call(Constants.serviceNamespace + request.getName(), envelope);
				
				if (httpTransport.debug) {
					DumpToLog("MakeWebServiceCall_App Request:", httpTransport.requestDump);
					DumpToLog("MakeWebServiceCall_App Response:", httpTransport.responseDump);
				}
				
				response = (ComplexMore) envelope.getResponse();
				
			} catch (ConnectException e) {
				response = null;
			} catch (SSLException e) {
				response = null;
			} catch (UnknownHostException e) {
				response = null;
			} catch (Exception e) {
				Utils.LogError(TAG, "MakeWebServiceCall_ComplexMore getResponse", e);
				response = null;
			}
		 
			httpTransport.reset();
			
		} catch (Exception e) {
			Utils.LogError(TAG, "MakeWebServiceCall_ComplexMore", e);
		}
				
		return response;
	}
	
	/**
	 * Same flow, mapping the reply type ApplicationsInfo to its class and returning null on call
	 * or parse failure.
	 */
	public static ApplicationsInfo MakeWebServiceCall_ApplicationsInfo(SoapObject request)  {
		ApplicationsInfo response = new ApplicationsInfo();
		Utils.Log(TAG,"WebService URL = " + Constants.serviceUrl);
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.addMapping("http://tempuri.org/encodedTypes", "ApplicationsInfo", response.getClass());
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(Constants.serviceUrl);
			httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;
			Utils.Log(TAG,"WebService Call = " + Constants.serviceNamespace + request.getName());

			try {
				httpTransport.call(Constants.serviceNamespace + request.getName(), envelope);
				
				if (httpTransport.debug) {
					DumpToLog("MakeWebServiceCall_App Request:", httpTransport.requestDump);
					DumpToLog("MakeWebServiceCall_App Response:", httpTransport.responseDump);
				}
				
				response = (ApplicationsInfo) envelope.getResponse();
			} catch (ConnectException e) {
				response = null;
			} catch (SSLException e) {
				response = null;
			} catch (UnknownHostException e) {
				response = null;
			} catch (Exception e) {
				Utils.LogError(TAG, "MakeWebServiceCall_ApplicationsInfo getResponse", e);
				response = null;
			}
		 
			httpTransport.reset();
			
		} catch (Exception e) {
			Utils.LogError(TAG, "MakeWebServiceCall_ApplicationsInfo", e);
		}
				
		return response;
	}
	
	/**
	 * Writes a possibly long dump in fixed slices, using title as the log tag, so no single entry
	 * exceeds 2000 characters.
	 */
	private static void DumpToLog(String title, String data) {
		// Dump the data to the log 2000 characters at a time
		for (int i = 0; i <= data.length() / 2000; i++) {
			int start = i * 2000;
			int end = (i + 1) * 2000;
			// Clamps the last slice so substring never runs past the end of data.
			end = end > data.length() ? data.length() : end;
			Utils.Log(title, data.substring(start, end));
		}
	}

}
