/*
 * Contract for building an object of a given class from an XML stream, optionally with an int
 * flag.
 */
package com.obsatix.android.payeco;

import java.io.InputStream;

public interface IXmlParseService {

	public Object getByParseXml(InputStream fileInputStream,Class cls)
			throws Exception;

	public Object getByParseXml(InputStream fileInputStream,Class cls,int flag) throws Exception;


}
