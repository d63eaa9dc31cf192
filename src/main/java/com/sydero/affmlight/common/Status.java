package com.sydero.affmlight.common;

/**
 * The status of a {@link Resource}
 */
public enum Status { LOADING, SUCCESS, ERROR }
