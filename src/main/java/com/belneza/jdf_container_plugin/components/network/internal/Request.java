package com.belneza.jdf_container_plugin.components.network.internal;

import java.util.HashMap;

/**
 * One HTTP request: method GET (default) or POST; params go to the query of a GET and to the form
 * of a POST, paramsBody (if set) is sent as the JSON body of a POST.
 */
public class Request {
    public String url;
    public String method;
    public HashMap<String, Object> headers;
    public HashMap<String, Object> params;
    public HashMap<String, Object> paramsBody;
}
