package com.zenvonor.services;

import org.apache.http.client.methods.HttpPost;
import org.apache.log4j.Logger;

/**
 * Builds POST requests against the host named by the system property eq.serviceHost, by default
 * the service's own host. serviceUrl is appended directly, so it must start with "/".
 */
public class HttpService {

	protected Logger _log = Logger.getLogger(getClass());

	private String getServiceHost() {
		return System.getProperty("eq.serviceHost", "https://api.service.example");
	}

	private String getServiceUrl(String serviceUrl) {
		return String.format("%s%s", getServiceHost(), serviceUrl);
	}

	protected HttpPost createPostService(String serviceUrl) {
		return new HttpPost(getServiceUrl(serviceUrl));
	}

}
