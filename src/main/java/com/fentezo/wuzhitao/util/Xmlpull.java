/*
 * Turns XML response strings into model objects with Android's pull parser, one static method per
 * response shape. Each method walks the events in a single forward pass and reads element text
 * with nextText, which leaves the parser on that element's end tag so the following next() call
 * moves past it. The four list methods share one pattern: the container is made at the document
 * start, each record element opens a fresh item, named child elements fill it, and the record's
 * end tag appends it to the container's list and clears it.
 */
package com.fentezo.wuzhitao.util;

import android.util.Xml;

import com.fentezo.wuzhitao.model.ExChangeList;
import com.fentezo.wuzhitao.model.ExchangeDetail;
import com.fentezo.wuzhitao.model.MyPoint;
import com.fentezo.wuzhitao.model.MyRetrun;
import com.fentezo.wuzhitao.model.ReturnRecord;
import com.fentezo.wuzhitao.model.TiXian;
import com.fentezo.wuzhitao.model.TotalPoint;
import com.fentezo.wuzhitao.model.TotalTiXian;
import com.fentezo.wuzhitao.model.UserInfo;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class Xmlpull {
	
	/**
	 * Returns a UserInfo holding the accountBalance and leftPoints text, or null if no userInfo
	 * element appears or any parse step throws. Field elements count only after the first userInfo
	 * start tag, and a later userInfo tag replaces the object and drops the values read so far.
	 */
	public static UserInfo getResult(String xmlStr){
		XmlPullParser parser= Xml.newPullParser();
		UserInfo userInfo=null;
		try{
			parser.setInput(new StringReader(xmlStr));
			int event=parser.getEventType();
			while(event!=XmlPullParser.END_DOCUMENT){
				switch (event) {
				case XmlPullParser.START_TAG:
					if("userInfo".equals(parser.getName())){
						userInfo=new UserInfo();
					}
					if(userInfo!=null){
						if ("accountBalance".equals(parser.getName())){
							userInfo.setAccountbalance(parser.nextText());
						}else if("leftPoints".equals(parser.getName())){
							userInfo.setPoint(parser.nextText());
						}
					}
					break;
				default:break;

				}
			
			event=parser.next();
			}
			
	    
		}catch(Exception e){
			e.printStackTrace();
			// Discards any partly filled object, so callers see every failure as null.
			userInfo=null;
		}
		return userInfo;
	}

	
	
	/**
	 * Collects withdrawal records into a TotalTiXian. On an exception the stack trace is printed
	 * and the container built so far is returned, so a failure partway through yields a partial
	 * list.
	 */
	public static TotalTiXian getTiXians(String xmlStr){
		TotalTiXian total=null;
		TiXian tixian=null;
		try{
			XmlPullParser parser=Xml.newPullParser();
			parser.setInput(new StringReader(xmlStr));
			int event=parser.getEventType();
			while(event!=XmlPullParser.END_DOCUMENT){
				// Read once per event; it is null for the document start and for text events,
				// which the string comparisons below treat as no match.
				String tag=parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					total=new TotalTiXian();
					break;
				case XmlPullParser.START_TAG:
					// Field tags rely on an open record; one met outside a record makes its setter
					// call throw, and the catch below then ends the parse.
					if("record".equals(tag)){
						tixian=new TiXian();
					}else if("id".equals(tag)){
						tixian.setId(parser.nextText());
					}else if("establishDate".equals(tag)){
						tixian.setDate(parser.nextText());
					}else if("alipay".equals(tag)){
						tixian.setEmail(parser.nextText());
					}else if("withdrawalasStatus".equals(tag)){
						tixian.setStatus(parser.nextText());
					}else if("withdrawalasValue".equals(tag)){
						tixian.setMoney(parser.nextText());
					}else if("totalResults".equals(tag)){
						// The count comes from this element's text, not from the number of records
						// read. For example, <totalResults>12</totalResults> sets 12; blank or
						// non-numeric text throws NumberFormatException and stops the parse.
						total.setTotal(Integer.parseInt(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if("record".equals(tag)){
						// Example:
						// <record><id>7</id><withdrawalasValue>50</withdrawalasValue></record>
						// adds one TiXian with id "7" and money "50". Fields missing from a record
						// are not set by this loop.
						total.getTiXians().add(tixian);
						tixian=null;
					}
					break;
				default:
					break;
				}
				event=parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return total;
	}
	
	/**
	 * Uses the same record pattern as getTiXians for return records: the listed tags map onto
	 * MyRetrun setters, and totalResults maps onto the container's total count.
	 */
	public static ReturnRecord getReturnRecords(String xmlStr){
		ReturnRecord returnRecord = null;
		MyRetrun myreturn = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlStr));
			int event = parser.getEventType();
			
			while(event!=XmlPullParser.END_DOCUMENT){
				String tag = parser.getName();
				switch(event){
				case XmlPullParser.START_DOCUMENT:
					returnRecord = new ReturnRecord();
					break;
				case XmlPullParser.START_TAG:
					if("record".equals(tag)){
						myreturn = new MyRetrun();
					}else if("id".equals(tag)){
						myreturn.setId(parser.nextText());
					}else if("tradeId".equals(tag)){
						myreturn.setTradeid(parser.nextText());
					}else if("numIid".equals(tag)){
						myreturn.setNumid(parser.nextText());
					}else if("turnBackMoney".equals(tag)){
						myreturn.setTurnbackmoney(parser.nextText());
					}else if("giftAmount".equals(tag)){
						myreturn.setGiftamount(parser.nextText());
					}else if("itemTitle".equals(tag)){
						myreturn.setTitle(parser.nextText());
					}else if("establishDate".equals(tag)){
						myreturn.setDate(parser.nextText());
					}else if("totalResults".equals(tag)){
						returnRecord.setTotalcount(Integer.parseInt(parser.nextText()));
					}
					break;
				// This switch has no default branch; any other event goes straight on to the
				// next() call below.
				case XmlPullParser.END_TAG:
					if("record".equals(tag)){
						returnRecord.getReturns().add(myreturn);
						myreturn = null;
					}
				}
				event = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnRecord;
	}
	
	/**
	 * Uses the same record pattern for point records in a TotalPoint, reading imei, gainWay,
	 * gainWayDes, points and gainTime for each record.
	 */
	public static TotalPoint getPoint(String xmlStr){
		TotalPoint returnRecord = null;
		MyPoint myreturn = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlStr));
			int event = parser.getEventType();
			
			while(event!=XmlPullParser.END_DOCUMENT){
				String tag = parser.getName();
				switch(event){
				case XmlPullParser.START_DOCUMENT:
					returnRecord = new TotalPoint();
					break;
				case XmlPullParser.START_TAG:
					if("record".equals(tag)){
						myreturn = new MyPoint();
					}else if("id".equals(tag)){
						myreturn.setId(parser.nextText());
					}else if("imei".equals(tag)){
						myreturn.setImei(parser.nextText());
					}else if("gainWay".equals(tag)){
						myreturn.setGainway(parser.nextText());
					}else if("gainWayDes".equals(tag)){
						myreturn.setGainwaydes(parser.nextText());
					}else if("points".equals(tag)){
						myreturn.setPoint(parser.nextText());
					}else if("gainTime".equals(tag)){
						myreturn.setGaintime(parser.nextText());
					}else if("totalResults".equals(tag)){
						returnRecord.setTotalcount(Integer.parseInt(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if("record".equals(tag)){
						returnRecord.getMyPoints().add(myreturn);
						myreturn = null;
					}
				}
				event = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnRecord;
	}

	/**
	 * Uses the same record pattern for exchange records in an ExChangeList; isSuccessed is stored
	 * as its raw text, not converted to a boolean.
	 */
	public static ExChangeList getExchangeList(String xmlStr){
		ExChangeList returnRecord = null;
		ExchangeDetail myreturn = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlStr));
			int event = parser.getEventType();
			
			while(event!=XmlPullParser.END_DOCUMENT){
				String tag = parser.getName();
				switch(event){
				case XmlPullParser.START_DOCUMENT:
					returnRecord = new ExChangeList();
					break;
				case XmlPullParser.START_TAG:
					if("record".equals(tag)){
						myreturn = new ExchangeDetail();
					}else if("id".equals(tag)){
						myreturn.setId(parser.nextText());
					}else if("imei".equals(tag)){
						myreturn.setImei(parser.nextText());
					}else if("usedPoints".equals(tag)){
						myreturn.setUsedPoints(parser.nextText());
					}else if("giftName".equals(tag)){
						myreturn.setGiftName(parser.nextText());
					}else if("giftImg".equals(tag)){
						myreturn.setGiftImg(parser.nextText());
					}else if("giftDes".equals(tag)){
						myreturn.setGiftDes(parser.nextText());
					}else if("exchangeTime".equals(tag)){
						myreturn.setTime(parser.nextText());
					}else if("isSuccessed".equals(tag)){
						myreturn.setIsSuccessed(parser.nextText());
					}else if("totalResults".equals(tag)){
						returnRecord.setTotalcount(Integer.parseInt(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if("record".equals(tag)){
						returnRecord.getDetails().add(myreturn);
						myreturn = null;
					}
				}
				event = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnRecord;
	}
	
}
