/*
 * Holds one list row's strings and a checked flag. The adapters read these fields by name, and
 * their checkbox listeners write ckbox in place.
 */
package com.gartazo.usashopping;

public class InfoList {
	
	  String orderno;
	  String name;
	  String url;
	  String description;
	  String info;
	  String image;
	  boolean ckbox;
	  
	  InfoList(String _orderno, String _name, String _url, String _description, String _info, String _image, boolean _ckbox) {
		    orderno = _orderno;
		    name = _name;
		    url = _url;
		    description = _description;
		    info = _info;
		    image = _image; 
		    ckbox = _ckbox;
		  }
}
