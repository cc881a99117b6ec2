/*
 * An ordered list of DexMenuItem entries with an optional header title. add(int,int,String)
 * builds, appends and returns an item, so its listener can be set afterwards.
 */
package com.sytedor.dialer.utils;

import java.util.ArrayList;

public class DexMenus extends ArrayList<DexMenuItem>{
	private static final long serialVersionUID = -3406878246535253263L;
String title;
 
 public DexMenuItem add(int itemid,int iconid,String title){
	 DexMenuItem item = new DexMenuItem(itemid,iconid,title);
	 this.add(item);
	 return item;
 }
 
 public void setHeaderTitle(String Title){
	 this.title =Title;
 }
 

}
