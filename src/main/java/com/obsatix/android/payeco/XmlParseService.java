/*
 * Implements both parse overloads by returning null without reading the stream, whatever the class
 * or flag.
 */
package com.obsatix.android.payeco;

import java.io.InputStream;

public class XmlParseService  implements IXmlParseService{

	@Override
	public Object getByParseXml(InputStream fileInputStream, Class cls)
			throws Exception {
		return null;
	}

	@Override
	public Object getByParseXml(InputStream fileInputStream, Class cls,
			int flag) throws Exception {
		return null;
	}

}
