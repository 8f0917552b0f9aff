/*
 * Holds two strings, tzList and tzConf, exposed as public fields and through matching getters and
 * setters.
 */
package lib.objects;

public class XTimeZone {
	public String tzList;
	public String tzConf;
	
	public XTimeZone() {
	}

	public String getTzList() {
		return tzList;
	}

	public void setTzList(String tzList) {
		this.tzList = tzList;
	}

	public String getTzConf() {
		return tzConf;
	}

	public void setTzConf(String tzConf) {
		this.tzConf = tzConf;
	}
}
