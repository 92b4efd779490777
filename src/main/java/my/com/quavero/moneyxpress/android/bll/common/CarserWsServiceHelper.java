/*
 * Builds a form body from the parameters, posts it, and parses the XML reply into a DOM.
 * callBoolean, callString and callList then read the root element, and callList fills the public
 * fields of inner row classes by reflection, converting the text to each field's type. Each
 * instance posts to one base URL, fixed when it is built.
 */
package my.com.quavero.moneyxpress.android.bll.common;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import my.com.quavero.moneyxpress.android.preferences.Prefs;

/**
 * Calls an operation of the company web service: an HTTP POST of the parameters, in map order, as
 * a form to "service url/operation", answered with XML. A server-side error comes back as HTTP 500
 * with the message as its body, and is thrown as an Exception.
 */
public class CarserWsServiceHelper {

	/**
	 * Tried in this order; parse accepts a match at the start of the text and ignores what
	 * follows, so trailing characters such as fractional seconds do not fail the first pattern.
	 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd" };

	private String _serviceUrl;

	/**
	 * The URL is read from preferences when the helper is built; an empty stored value leaves the
	 * request URL without a protocol, so call throws.
	 */
	public CarserWsServiceHelper(Context context) {
		this(Prefs.getCaCarserWsUrl(context));
	}

	protected CarserWsServiceHelper(String serviceUrl) {
		_serviceUrl = serviceUrl;
	}

	public boolean callBoolean(String operation, LinkedHashMap<String, Object> params) throws Exception {
		// True only when the trimmed root text equals true, ignoring case; unlike setField, 1
		// gives false here.
		return "true".equalsIgnoreCase(call(operation, params).getDocumentElement().getTextContent().trim());
	}

	public String callString(String operation, LinkedHashMap<String, Object> params) throws Exception {
		return call(operation, params).getDocumentElement().getTextContent();
	}

	/**
	 * Maps each rowName element under the dataSetName element onto a new rowClass, copying every
	 * child element into the public field of the same name. Fields the reply lacks keep their
	 * initial values.
	 */
	public <T> List<T> callList(String operation, LinkedHashMap<String, Object> params, String dataSetName, String rowName, Class<T> rowClass) throws Exception {
		List<T> result = new ArrayList<T>();
		Element root = call(operation, params).getDocumentElement();
		// A reply whose root has another tag throws rather than giving an empty list.
		if (!dataSetName.equals(root.getTagName())) {
			throw new Exception("Unexpected reply to " + operation + ": " + root.getTagName());
		}
		Class<?> enclosingClass = rowClass.getEnclosingClass();
		for (Node row = root.getFirstChild(); row != null; row = row.getNextSibling()) {
			if (row.getNodeType() != Node.ELEMENT_NODE || !rowName.equals(row.getNodeName())) {
				continue;
			}
			// rowClass must be an inner class whose enclosing class has a public no-argument
			// constructor, because a fresh enclosing instance is made for each row.
			T item = rowClass.getConstructor(enclosingClass).newInstance(enclosingClass.newInstance());
			// Only direct child elements are read; a repeated name overwrites the earlier value.
			for (Node value = row.getFirstChild(); value != null; value = value.getNextSibling()) {
				if (value.getNodeType() == Node.ELEMENT_NODE) {
					setField(item, value.getNodeName(), value.getTextContent());
				}
			}
			result.add(item);
		}
		return result;
	}

	private static void setField(Object item, String name, String text) throws Exception {
		Field field;
		try {
			field = item.getClass().getField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		Class<?> type = field.getType();
		// Strings are stored untrimmed, even when empty; other types skip blank text and keep
		// their field's initial value, and types not listed here are ignored.
		if (type == String.class) {
			field.set(item, text);
		} else if (text.trim().length() == 0) {
			return;
		} else if (type == double.class) {
			// Here and for int, a malformed number throws NumberFormatException, which ends the
			// whole callList.
			field.setDouble(item, Double.parseDouble(text.trim()));
		} else if (type == int.class) {
			field.setInt(item, Integer.parseInt(text.trim()));
		} else if (type == boolean.class) {
			// True for true in any case or for 1; any other non-blank text stores false.
			field.setBoolean(item, "true".equalsIgnoreCase(text.trim()) || "1".equals(text.trim()));
		} else if (type == Date.class) {
			field.set(item, parseDate(text.trim()));
		} else if (type == byte[].class) {
			field.set(item, Base64.decode(text.trim(), Base64.DEFAULT));
		}
	}

	private static Date parseDate(String text) throws ParseException {
		for (String format : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (ParseException e) {
				// try the next format
			}
		}
		throw new ParseException("Unparseable date: " + text, 0);
	}

	private Document call(String operation, LinkedHashMap<String, Object> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				Object value = param.getValue();
				// A null value is sent as empty and a byte[] as unwrapped Base64; entries keep map
				// insertion order, so keyword "a b&c" goes out as keyword=a+b%26c.
				String text = value == null ? "" : value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : String.valueOf(value);
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
			}
		}

		// A base URL ending in a slash gives a double slash before the operation name.
		HttpURLConnection connection = (HttpURLConnection) new URL(_serviceUrl + "/" + operation).openConnection();
		try {
			// Both timeouts are in milliseconds: 30 s to connect, 60 s for each read.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			int status = connection.getResponseCode();
			// The error body, decoded as UTF-8, becomes the exception message; "HTTP " and the
			// status are used only when no error stream is given.
			if (status >= 400) {
				InputStream error = connection.getErrorStream();
				throw new Exception(error == null ? "HTTP " + status : new String(readAll(error), "UTF-8"));
			}
			InputStream in = connection.getInputStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} finally {
			// Runs on every path, including the exceptions thrown above.
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop; the stream is closed
		// here.
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}

}
