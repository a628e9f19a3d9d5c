/*
 * Gson target for the domain reply; data holds the API host.
 */
package com.ixvitro.bqpublic.webapi.data;

public class WebApiData {
	public String  ret;
	public String  msg;
	public String  data;
}
