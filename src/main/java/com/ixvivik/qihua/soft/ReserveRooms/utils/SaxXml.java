/*
 * Parses an XML string into a list of BoardRoomOrder objects using a SAX handler. sax2xml feeds
 * the string's bytes to a parser and returns the list that MyHandler collected. The handler
 * creates one order for each item element and fills its fields from the text of the child elements
 * it recognises. It appends the order to the list when the item closes. Across callbacks the
 * handler keeps the current tag, the text gathered for that tag, and the order being built.
 */
package com.ixvivik.qihua.soft.ReserveRooms.utils;

import com.ixvivik.qihua.enty.BoardRoomOrder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxXml
{

	public static ArrayList<BoardRoomOrder> sax2xml(String xml)
			throws Exception
	{
		InputStream xmlIs = new ByteArrayInputStream(xml.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities from the incoming document
		try
		{
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e)
		{
			// feature not supported by this parser
		}
		SAXParser parser = factory.newSAXParser();
		MyHandler handler = new MyHandler();
		// 开始解析
		parser.parse(xmlIs, handler);
		return handler.getList();
	}

	public static class MyHandler extends DefaultHandler
	{

		private ArrayList<BoardRoomOrder> list;
		private BoardRoomOrder boardRoomOrder;
		private String tag;
		private StringBuilder text = new StringBuilder();

		@Override
		public void startDocument() throws SAXException
		{
			list = new ArrayList<BoardRoomOrder>();
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException
		{
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException
		{
			tag = name;
			// Clearing the buffer here means characters() only sees the text of the element that
			// just opened.
			text.setLength(0);
			if ("item".equals(tag))
			{
				this.boardRoomOrder = new BoardRoomOrder();
			}

			super.startElement(uri, localName, name, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException
		{
			// Clearing the tag keeps whitespace between a closing tag and the next opening tag out
			// of the fields.
			tag = "";
			if ("item".equals(name))
			{
				list.add(this.boardRoomOrder);
			}
			super.endElement(uri, localName, name);
		}

		@Override
		public void characters(char[] chars, int start, int length)
				throws SAXException
		{
			// SAX may deliver one element's text in several chunks, so the whole buffer is re-read
			// each time. For example, chunks "1" then "2" leave roomid at 12.
			text.append(chars, start, length);
			String value = text.toString();

			if ("roomid".equals(tag))
			{
				// Non-numeric text throws NumberFormatException, which ends the parse and
				// propagates out of sax2xml.
				boardRoomOrder.roomid = Integer.parseInt(value);
			} else if ("starttime".equals(tag))
			{
				boardRoomOrder.starttime = value;

			} else if ("endtime".equals(tag))
			{
				boardRoomOrder.endtime = value;

			} else if ("state".equals(tag))
			{
				// The state element feeds handlestate, and ordername below feeds sendname.
				boardRoomOrder.handlestate = Integer.parseInt(value);
			} else if ("ordername".equals(tag))
			{
				boardRoomOrder.sendname = value;
			}

			super.characters(chars, start, length);
		}

		public ArrayList<BoardRoomOrder> getList()
		{
			return list;
		}

	}
}
