package com.calnera.mxff;

// thrown by the service when it is called before its init
public class NotInitializedException extends Exception {
}
