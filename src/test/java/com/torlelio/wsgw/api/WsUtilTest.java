/*
 * Checks WsUtil's result builders and parsers and MessageBuilder, with the User bean as payload
 * and no server or ZooKeeper. Results are built as JSON (outType 0) or as XML with a fixed
 * declaration and an OutPut root holding Code and Message first, and bean properties are added to
 * either form. Parsing reads Code and Message back from JSON text, while XML text parses to code 0
 * and message "未知".
 */
package com.torlelio.wsgw.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsanix.vo.ReturnValue;

import java.io.Serializable;

import net.sf.json.JsonConfig;

import org.json.JSONObject;
import org.junit.Test;

/**
 * WsUtil组返回值、解析返回值;MessageBuilder组消息
 */
public class WsUtilTest {
	/**
	 * A plain bean with a public no-arg constructor and getters and setters, so the JSON bean
	 * conversions can create and fill it.
	 */
	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		private String userName;
		private int age;

		public User() {
		}

		public User(String userName, int age) {
			this.userName = userName;
			this.age = age;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}
	}

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OutPut><Code>1</Code><Message>ok</Message>";

	@Test
	public void messageBuilderMakesJsonParamAndAuthInfo() {
		// Arguments in order are client id, client version, api name, version, param type and out
		// type; addParam collects the pairs into one JSON object used as the param.
		InterfaceMessage m = MessageBuilder.create("c1", "2", "a.b.c", "3", 1, 1).addParam("k", "值").addParam("n", 5).getMessage();
		assertEquals("a.b.c", m.getApiName());
		assertEquals("3", m.getVersion());
		assertEquals(1, m.getParamType());
		assertEquals(1, m.getOutType());
		assertEquals("值", new JSONObject(m.getParam()).getString("k"));
		assertEquals(5, new JSONObject(m.getParam()).getInt("n"));
		JSONObject auth = new JSONObject(m.getAuthInfo());
		assertEquals("c1", auth.getString("clientId"));
		assertEquals("2", auth.getString("clientVersion"));
	}

	@Test
	public void messageBuilderTakesABeanAsParam() {
		// setParam turns the bean into JSON keyed by its property names, e.g. userName.
		assertEquals("li", new JSONObject(MessageBuilder.create("c").setParam(new User("li", 3)).getMessage().getParam()).getString("userName"));
		JsonConfig cfg = new JsonConfig();
		// The JsonConfig excludes age, so only userName reaches the param.
		cfg.setExcludes(new String[] { "age" });
		JSONObject p = new JSONObject(MessageBuilder.create("c").setParam(new User("li", 3), cfg).getMessage().getParam());
		assertFalse(p.has("age"));
		assertEquals("li", p.getString("userName"));
	}

	@Test
	public void beanAndJsonConvertBothWays() {
		String json = WsUtil.toJSON(new User("li", 3));
		assertEquals("li", WsUtil.toBean(json, User.class).getUserName());
		// With a first argument of 0 the JSON is read into the bean; with 1 the same text gives
		// null.
		assertEquals(3, WsUtil.toBean(0, json, User.class).getAge());
		assertNull(WsUtil.toBean(1, json, User.class));
	}

	@Test
	public void retValIsJsonOrXml() {
		assertEquals(1, new JSONObject(WsUtil.getRetVal(0, 1, "ok")).getInt("Code"));
		// With no bean the XML ends right after Message with the closing OutPut tag.
		assertEquals(XML + "</OutPut>", WsUtil.getRetVal(1, 1, "ok"));
		assertEquals(XML + "</OutPut>", WsUtil.getRet(1, 1, "ok").toString());
		assertEquals("ok", new JSONObject(WsUtil.getRet(0, 1, "ok").toString()).getString("Message"));
	}

	@Test
	public void retValAddsCodeAndMessageToAJsonObject() {
		net.sf.json.JSONObject a = new net.sf.json.JSONObject();
		a.put("x", 1);
		// Both a json-lib and an org.json object are accepted, and Code and Message are added
		// beside the existing keys; similar ignores key order.
		assertTrue(new JSONObject("{\"x\":1,\"Code\":1,\"Message\":\"ok\"}").similar(new JSONObject(WsUtil.getRetVal(1, "ok", a))));
		String b = WsUtil.getRetVal(2, "no", new JSONObject().put("y", 2));
		assertTrue(new JSONObject("{\"y\":2,\"Code\":2,\"Message\":\"no\"}").similar(new JSONObject(b)));
	}

	@Test
	public void retValCarriesTheBeanProperties() {
		JSONObject j = new JSONObject(WsUtil.getRetVal(0, 1, "ok", new User("li", 3)));
		// getRetVal capitalises the bean keys to Username and Age, while toJsonOrXml in JSON form
		// and toJSON keep userName.
		assertEquals("li", j.getString("Username"));
		assertEquals(3, j.getInt("Age"));
		for (String xml : new String[] { WsUtil.getRetVal(1, 1, "ok", new User("li", 3)), WsUtil.toJsonOrXml(1, 1, "ok", new User("li", 3)) }) {
			assertTrue(xml, xml.startsWith(XML) && xml.endsWith("</OutPut>"));
			assertTrue(xml, xml.contains("<Username>li</Username>") && xml.contains("<Age>3</Age>"));
		}
		JSONObject t = new JSONObject(WsUtil.toJsonOrXml(0, 1, "ok", new User("li", 3)));
		assertEquals("li", t.getString("userName"));
		assertEquals("li", new JSONObject(WsUtil.toJSON(1, "ok", new User("li", 3))).getString("userName"));
	}

	@Test
	public void returnTextIsReadBackOrDefaultsToUnknown() {
		String ret = WsUtil.getRetVal(0, 7, "ok");
		// getReturnValue and getAsReturnValue read the same code and message from JSON text.
		for (ReturnValue v : new ReturnValue[] { WsUtil.getReturnValue(ret), WsUtil.getAsReturnValue(ret) }) {
			assertEquals(7, v.getCode());
			assertEquals("ok", v.getMessage());
		}
		assertTrue(new JSONObject(ret).similar(new JSONObject(WsUtil.getCodeAndMessage(ret))));
		String xml = WsUtil.getRetVal(1, 7, "ok");
		for (ReturnValue v : new ReturnValue[] { WsUtil.getReturnValue(xml), WsUtil.getAsReturnValue(xml) }) {
			// XML text is not read back: both parsers give code 0 and "未知".
			assertEquals(0, v.getCode());
			assertEquals("未知", v.getMessage());
		}
		// For XML, getCodeAndMessage equals the JSON result built from code 0 and "未知".
		assertTrue(new JSONObject(WsUtil.getRetVal(0, 0, "未知")).similar(new JSONObject(WsUtil.getCodeAndMessage(xml))));
	}
}
