/*
 * Turns a list of form parameters into a signed HTTP POST, sends it through the inherited retrying
 * XML fetch and maps the reply onto JAXB model objects. Construction reads an access key and
 * secret from a classpath properties file. When the key is present, each request gets access_key,
 * expires and an HMAC-SHA256 signature, added after the session GUID. Bodies go out URL-encoded or
 * multipart, the latter optionally buffered and chunked. Replies are scanned for Error elements
 * first, which become an EQEntityException; otherwise elements named by the subclass root name are
 * unmarshalled into its model class, optionally paged.
 */
package com.zenvonor.services;

import com.zenvonor.model.BaseXmlModel;
import com.zenvonor.model.EQError;
import com.zenvonor.services.contexts.PagingParameters;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.Element;

public abstract class HttpEntityService<T extends BaseXmlModel> extends HttpXmlService {

	private static final String HASH_ALGORITHM = "HmacSHA256";
	/**
	 * Element name matched at any depth by the convertToObject(s) overloads that take no explicit
	 * name.
	 */
	private String _rootElementName;
	private Class<T> _clazz;
	/**
	 * When non-null, sent as SessionGuid with each request; it is read when parameters are
	 * assembled, so setSessionGuid affects only later calls.
	 */
	private UUID _sessionGuid;
	/**
	 * Month-first pattern with milliseconds, shared by formatDate and parseDate.
	 */
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
	/**
	 * Both keys stay null if the properties file cannot be read; addSignatureParams then adds
	 * nothing.
	 */
	private String _accessKey;
	private String _secretKey;

	/**
	 * Each public constructor reaches this through its this(...) chain, so every service instance
	 * rereads EQNetwork.properties. If the file is absent, getResourceAsStream returns null and
	 * load throws; the catch only prints a message.
	 */
	private HttpEntityService() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try (InputStream stream = loader.getResourceAsStream("EQNetwork.properties")) {
			Properties prop = new Properties();
			prop.load(stream);
			_accessKey = prop.getProperty("accessKey");
			_secretKey = prop.getProperty("secret");
		} catch (Exception e) {
			System.out.println("Unable to Load EQNetwork.properties");
		}
	}

	protected HttpEntityService(String rootElementName, Class<T> clazz) {
		this();
		_rootElementName = rootElementName;
		_clazz = clazz;
	}

	protected HttpEntityService(UUID sessionGuid, String rootElementName, Class<T> clazz) {
		this(rootElementName, clazz);
		_sessionGuid = sessionGuid;
	}

	protected String formatDate(Date date) {
		return _dateFormat.format(date);
	}

	protected Date parseDate(String date) throws ParseException {
		return _dateFormat.parse(date);
	}

	protected Document getDocumentForMethod(HttpPost post, List<NameValuePair> nameValuePairs, Map<String, ContentBody> parts)
			throws EQServiceException {
		return getDocumentForMethod(post, nameValuePairs, parts, false);
	}

	/**
	 * SessionGuid and the signature fields are appended to the caller's list before the parts are
	 * built, so the signature covers only the name-value pairs, not the binary parts. With
	 * isChunked, the whole multipart body is written into memory first and resent as a chunked
	 * byte entity with the original content type and encoding. A null parts map ends up as
	 * EQServiceException through the final catch.
	 */
	protected Document getDocumentForMethod(HttpPost post, List<NameValuePair> nameValuePairs, Map<String, ContentBody> parts,
			boolean isChunked) throws EQServiceException {
		try {
			if (_sessionGuid != null) {
				nameValuePairs.add(new BasicNameValuePair("SessionGuid", _sessionGuid.toString()));
			}
			addSignatureParams(post, nameValuePairs);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			for (NameValuePair nameValuePair : nameValuePairs) {
				builder.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), ContentType.DEFAULT_TEXT));
			}
			for (String key : parts.keySet()) {
				builder.addPart(key, parts.get(key));
			}

			HttpEntity httpEntity = builder.build();
			if (isChunked) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				httpEntity.writeTo(byteArrayOutputStream);
				byteArrayOutputStream.flush();
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(byteArrayOutputStream.toByteArray());
				byteArrayOutputStream.close();
				byteArrayEntity.setChunked(true);
				byteArrayEntity.setContentEncoding(httpEntity.getContentEncoding());
				byteArrayEntity.setContentType(httpEntity.getContentType());
				post.setEntity(byteArrayEntity);
			} else {
				post.setEntity(httpEntity);
			}

		} catch (UnsupportedEncodingException e) {
			throw new EQServiceException(e);
		} catch (IOException e) {
			throw new EQServiceException(e);
		} catch (Exception e) {
			throw new EQServiceException(e);
		}
		return super.getDocumentForMethod(post);
	}

	/**
	 * Same preparation as the multipart path, again appending to the caller's list, but the pairs
	 * travel as an application/x-www-form-urlencoded body.
	 */
	protected Document getDocumentForMethod(HttpPost post, List<NameValuePair> nameValuePairs) throws EQServiceException {
		try {
			if (_sessionGuid != null) {
				nameValuePairs.add(new BasicNameValuePair("SessionGuid", _sessionGuid.toString()));
			}
			addSignatureParams(post, nameValuePairs);

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (Exception e) {
			throw new EQServiceException(e);
		}
		return super.getDocumentForMethod(post);
	}

	// Signs the request: HMAC over "method|host|path|sorted name=value pairs", valid for one hour.
	private void addSignatureParams(HttpPost post, List<NameValuePair> nameValuePairs) throws Exception {
		if (_accessKey != null) {
			nameValuePairs.add(new BasicNameValuePair("access_key", _accessKey));
			// The current Unix time in seconds plus 3600; for example, 1000000000 becomes
			// 1000003600.
			nameValuePairs.add(new BasicNameValuePair("expires", Long.toString((Calendar.getInstance().getTimeInMillis() / 1000) + 3600)));
			// Sorting follows the addition of access_key and expires so they are signed too. The
			// list keeps this order in the request body; names compare ignoring case, and equal
			// names keep their relative order because Collections.sort is stable.
			Collections.sort(nameValuePairs, new Comparator<NameValuePair>() {
				public int compare(NameValuePair nameValuePair, NameValuePair nameValuePair2) {
					return nameValuePair.getName().compareToIgnoreCase(nameValuePair2.getName());
				}
			});
			URI uri = post.getURI();
			// Method, host and path are lowercased, but parameter names and values are used as
			// given; a post to /Api2.0/Hashtag_Search.aspx starts with
			// post|<host>|/api2.0/hashtag_search.aspx|.
			StringBuilder strToSignBuilder = new StringBuilder(post.getMethod().toLowerCase());
			strToSignBuilder.append("|");
			strToSignBuilder.append(uri.getHost().toLowerCase());
			strToSignBuilder.append("|");
			strToSignBuilder.append(uri.getPath().toLowerCase());
			strToSignBuilder.append("|");

			for (NameValuePair nameValuePair : nameValuePairs) {
				strToSignBuilder.append(nameValuePair.getName());
				strToSignBuilder.append("=");
				strToSignBuilder.append(nameValuePair.getValue());
				strToSignBuilder.append("&");
			}
			// Drops the trailing &; access_key and expires guarantee at least one pair, so one is
			// always there.
			strToSignBuilder.deleteCharAt(strToSignBuilder.length() - 1);
			// Key and message are taken as ASCII bytes. The signature pair is added after the
			// string is built, so it is not part of what it signs.
			Key secretKey = new SecretKeySpec(_secretKey.getBytes("ASCII"), HASH_ALGORITHM);
			Mac mac = Mac.getInstance(HASH_ALGORITHM);
			mac.init(secretKey);
			byte[] hashValue = mac.doFinal(strToSignBuilder.toString().getBytes("ASCII"));
			nameValuePairs.add(new BasicNameValuePair("signature", Base64.encodeBase64String(hashValue).trim()));
		}
	}

	protected boolean getResult(Document document) throws EQServiceException, EQEntityException {
		return getResult(document, "//Result");
	}

	protected boolean getResult(Document document, String xpath) throws EQServiceException, EQEntityException {
		return getResult(document, xpath, "Ok");
	}

	/**
	 * Compares the exact text of the first node matching xpath against validResponses; the shorter
	 * overloads check //Result against Ok. getRootElement runs first, so an Error anywhere throws
	 * EQEntityException instead of returning.
	 */
	protected boolean getResult(Document document, String xpath, String... validResponses) throws EQServiceException, EQEntityException {
		Element element = (Element) getRootElement(document).selectSingleNode(xpath);
		return Arrays.asList(validResponses).contains(element.getText());
	}

	/**
	 * Every Error element anywhere in the document is unmarshalled to EQError and all are thrown
	 * together; a null document surfaces as EQServiceException through the NullPointerException
	 * catch.
	 */
	protected Element getRootElement(Document document) throws EQServiceException, EQEntityException {
		try {
			List<Element> errorElements = document.selectNodes("//Error");
			if (!errorElements.isEmpty()) {
				List<EQError> errors = new ArrayList<EQError>();
				for (Element errorElement : errorElements) {
					String xmlString = errorElement.createCopy().asXML();
					StringReader reader = new StringReader(xmlString);
					JAXBContext jaxbContext = JAXBContext.newInstance(EQError.class);
					Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
					EQError result = (EQError) unmarshaller.unmarshal(reader);
					errors.add(result);
				}
				throw new EQEntityException(errors);
			}
			return document.getRootElement();
		} catch (NullPointerException e) {
			throw new EQServiceException(e);
		} catch (JAXBException e) {
			throw new EQServiceException(e);
		}

	}

	/**
	 * Returns the first matching element's object, or null when none match.
	 */
	protected <G extends BaseXmlModel> G convertToObject(Document document, String rootElementName, Class<G> clazz)
			throws EQServiceException, EQEntityException {
		List<G> results = convertToObjects(document, rootElementName, clazz);
		return (results.size() > 0) ? results.get(0) : null;
	}

	/**
	 * With paging settings, the full list goes to processResults and its return value is what
	 * callers get; without them every match is returned.
	 */
	protected <G extends BaseXmlModel> List<G> convertToObjects(Document document, PagingParameters pagingParameters, String rootElementName,
			Class<G> clazz) throws EQServiceException, EQEntityException {
		List<G> results = null;
		if (pagingParameters != null) {
			results = pagingParameters.processResults(convertToObjects(document, rootElementName, clazz));
		} else {
			results = convertToObjects(document, rootElementName, clazz);
		}
		return results;
	}

	/**
	 * Error elements take precedence: even when matching elements exist, any Error makes the call
	 * throw EQEntityException. No match gives an empty list, not null.
	 */
	protected <G extends BaseXmlModel> List<G> convertToObjects(Document document, String rootElementName, Class<G> clazz)
			throws EQServiceException, EQEntityException {
		List<G> results = new ArrayList<G>();
		try {
			List<Element> rootElements = document.selectNodes("//" + rootElementName);
			List<Element> errorElements = document.selectNodes("//Error");
			if (!errorElements.isEmpty()) {
				List<EQError> errors = new ArrayList<EQError>(unmarshallElements(errorElements, EQError.class));
				throw new EQEntityException(errors);
			}
			if (!rootElements.isEmpty()) {
				results.addAll(unmarshallElements(rootElements, clazz));
			}

		} catch (NullPointerException e) {
			throw new EQServiceException(e);
		} catch (JAXBException e) {
			throw new EQServiceException(e);
		}
		return results;

	}

	protected T convertToObject(Document document) throws EQServiceException, EQEntityException {
		return convertToObject(document, _rootElementName, _clazz);
	}

	protected List<T> convertToObjects(Document document, PagingParameters pagingParameters) throws EQServiceException, EQEntityException {
		return convertToObjects(document, pagingParameters, _rootElementName, _clazz);
	}

	private List<T> convertToObjects(Document document) throws EQServiceException, EQEntityException {
		return convertToObjects(document, _rootElementName, _clazz);
	}

	/**
	 * Each element is copied so asXML serializes only that subtree, then unmarshalled with a
	 * JAXBContext built per element; BaseXmlModel results also keep that XML text.
	 */
	protected <G> List<G> unmarshallElements(List<Element> elements, Class<G> clazz) throws JAXBException {
		List<G> results = new ArrayList<G>();
		for (Element rootElement : elements) {
			String xmlString = rootElement.createCopy().asXML();
			StringReader reader = new StringReader(xmlString);
			JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			G result = (G) unmarshaller.unmarshal(reader);
			if (result instanceof BaseXmlModel)
				((BaseXmlModel) result).setRawXml(xmlString);
			results.add(result);
		}
		return results;
	}

	public UUID getSessionGuid() {
		return _sessionGuid;
	}

	public void setSessionGuid(UUID sessionGuid) {
		_sessionGuid = sessionGuid;
	}

}
