/*
 * A credential pair: a URL and a token, both returned as strings.
 */
package com.sydero.affmlight.framework;

public interface UserCredentials {
	String getUrl();

	String getToken();
}
