/*
 * Sends a prepared request and parses a 200 response body into a dom4j document, retrying other
 * statuses up to MAX_ATTEMPTS times.
 */
package com.zenvonor.services;

import com.zenvonor.services.exceptions.EQServiceException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public abstract class HttpXmlService<T> extends HttpService {

	/**
	 * With 5, statuses other than 200 on attempts one to four loop again, and a fifth one throws.
	 */
	private static final Integer MAX_ATTEMPTS = 5;

	// Retries non-200 responses; fails on the last attempt.
	protected Document getDocumentForMethod(HttpUriRequest httpMethod) throws EQServiceException {
		int attempts = 0;
		Document doc = null;
		try {
			while (doc == null) {
				attempts++;
				if (attempts > MAX_ATTEMPTS) {
					return doc;
				}
				// A new HttpClient is built for every attempt, and closed with its response.
				HttpClientBuilder clientBuilder = HttpClientBuilder.create();
				try (CloseableHttpClient client = clientBuilder.build();
						CloseableHttpResponse response = client.execute(httpMethod)) {
					// Only status codes are retried; an exception from execute or from parsing
					// leaves the loop at once through the outer catch.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						String message = String.format("Unable to load url: %s (%d)", httpMethod.getURI().toString(), response.getStatusLine()
								.getStatusCode());
						System.out.println(message);
						if (attempts >= MAX_ATTEMPTS) {
							throw new EQServiceException(message);
						} else {
							continue;
						}
					}
					// Non-validating reader with external entities and external DTD loading
					// switched off, so parsing reads only the response body itself.
					SAXReader reader = new SAXReader(false);
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					doc = reader.read(response.getEntity().getContent());
				}
			}
			return doc;
		} catch (Exception e) {
			// Each failure, including the EQServiceException thrown on the last attempt, reaches
			// callers wrapped in a new EQServiceException.
			throw new EQServiceException(e);
		}
	}

}
