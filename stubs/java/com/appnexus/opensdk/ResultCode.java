// Stand-in for the AppNexus SDK's ResultCode (not served).
package com.appnexus.opensdk;

public enum ResultCode { SUCCESS, UNABLE_TO_FILL }
