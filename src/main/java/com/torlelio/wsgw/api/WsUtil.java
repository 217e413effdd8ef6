/*
 * Builds and parses the gateway's reply envelopes, which carry an integer Code, a Message text and
 * optionally the readable properties of a bean. Where an outType argument is taken, 0 yields JSON
 * and any other value yields an XML document rooted at OutPut, built by hand with escaped text.
 * Parsing goes through org.json and falls back to Code 0 and Message "未知" on failure. JSON is
 * built with json-lib except in getCodeAndMessage and the three-argument getRetVal, which use
 * org.json. Bean properties are read by reflection with Commons BeanUtils, skipping the class
 * property, and every method is static and keeps no state.
 */
package com.torlelio.wsgw.api;

import org.json.JSONException;
import org.json.XML;
import com.garsanix.vo.ReturnValue;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

public class WsUtil {
    /**
     * These tag names are read only by the three-argument getRetVal; the bean-based builders write
     * OutPut, Code and Message as literals, so changing a field alters just that one method's
     * output.
     */
    public static String NodeName_OutPut = "OutPut";
    public static String NodeName_Code = "Code";
    public static String NodeName_Message = "Message";

    public static <T> T toBean(int strType, String str, Class<T> clazz) {
        // Only strType 0 is handled, parsing str as JSON with json-lib and mapping it onto clazz's
        // properties; any other value returns null without reading str.
        if (0 == strType) {
            JSONObject jsonObject = JSONObject.fromObject(str);
            return (T) JSONObject.toBean(jsonObject, clazz);
        }
        return null;
    }

    /**
     * JSON字符串转化为对象
     *
     * @param jsonStr
     * @param clazz
     * @return
     */
    public static <T> T toBean(String jsonStr, Class<T> clazz) {
        JSONObject jsonObject = JSONObject.fromObject(jsonStr);
        return (T) JSONObject.toBean(jsonObject, clazz);
    }

    /**
     * 对象转化为JSONObject对象
     *
     * @param obj
     * @return
     */
    public static String toJSON(Serializable obj) {
        JSONObject jsonObject = JSONObject.fromObject(obj);
        return jsonObject.toString();
    }


    /**
     * 返回实现类的返回值
     *
     * @param retString 返回回来的
     * @return
     */
    public static ReturnValue getReturnValue(String retString) {
        // Defaults survive a parse failure, and Code is read before Message, so for {"Code":5} the
        // code stays 5 while the message falls back to "未知"; for unparsable text both defaults are
        // returned.
        int code = 0;
        String message = "未知";
        try {
            org.json.JSONObject resultJson = new org.json.JSONObject(retString);
            code = resultJson.getInt("Code");
            message = resultJson.getString("Message");
        } catch (Exception e) {
            //不做处理
        }
        return new ReturnValue(code, message);
    }

    /**
     * 返回调用返回的值中的信息(Code,Message)
     *
     * @param retString 返回回来的
     * @return
     */
    public static String getCodeAndMessage(String retString) {
        // The result is JSON text holding just Code and Message.
        org.json.JSONObject codeMessageJson = new org.json.JSONObject();
        try {
            org.json.JSONObject resultJson = new org.json.JSONObject(retString);
            codeMessageJson.put("Code", resultJson.getInt("Code"));
            codeMessageJson.put("Message", resultJson.getString("Message"));
        } catch (Exception e) {
            // Both keys are reset on any failure, so {"Code":5} yields {"Code":0,"Message":"未知"},
            // whereas getReturnValue keeps the 5.
            try {
                codeMessageJson.put("Code", 0);
                codeMessageJson.put("Message", "未知");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return codeMessageJson.toString();
    }

    /**
     * 以返回对象的形式获取值
     *
     * @param retString 返回回来的
     * @return
     */
    public static ReturnValue getAsReturnValue(String retString) {
        // Same parsing and defaults as getReturnValue, except that a failure is printed to
        // standard error before the defaults, or a Code read before the failure, are returned.
        int code = 0;
        String message = "未知";
        try {
            org.json.JSONObject resultJson = new org.json.JSONObject(retString);
            code = resultJson.getInt("Code");
            message = resultJson.getString("Message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ReturnValue(code, message);
    }


    /**
     * 返回一般不包含数据信息
     *
     * @param outType 是作JSON还是作为XML
     * @param code
     * @param message
     * @return
     */
    public static String getRetVal(int outType, int code, String message) {
        // For example, outType 0 with code 1 and message "ok" gives {"Code":1,"Message":"ok"};
        // every other outType falls through to the XML form below.
        if (0 == outType) {
            org.json.JSONObject json = new org.json.JSONObject();
            try {
                json.put(NodeName_Code, code);
                json.put(NodeName_Message, message);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return json.toString();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<").append(NodeName_OutPut).append(">");
        sb.append("<").append(NodeName_Code).append(">").append(code).append("</").append(NodeName_Code).append(">");
        // String.valueOf turns a null message into the text "null", and XML.escape escapes
        // characters such as < and & so the message cannot break the envelope; the int code needs
        // no escaping.
        sb.append("<").append(NodeName_Message).append(">").append(XML.escape(String.valueOf(message))).append("</").append(NodeName_Message).append(">");
        sb.append("</").append(NodeName_OutPut).append(">");
        return sb.toString();
    }

    /**
     * 返回操作的对象，一般用于获取后端返回的信息直接返回
     *
     * @param outType        是作JSON还是作为XML
     * @param code
     * @param message
     * @return
     */
    public static Ret getRet(int outType, int code, String message) {
        // The arguments are handed to Ret unchanged; no JSON or XML is produced in this method.
        return new Ret(outType, code, message);
    }

    /**
     * 带有信息的返回，主要用于组返回信息。
     *
     * @param code
     * @param message
     * @param json
     * @return
     */
    public static String getRetVal(int code, String message, net.sf.json.JSONObject json) {
        JSONObject ret = new JSONObject();
        // 没有数据对象时也返回Code和Message
        json = json == null ? new JSONObject() : json;
        // Code and Message are written into the caller's object itself, so a non-null json passed
        // in keeps these two keys afterwards and loses any Code or Message it already held; the
        // loop then copies every key into a fresh json-lib object whose text is returned.
        json.put("Code", code);
        json.put("Message", message);
        for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            ret.put(key, json.get(key));
        }
        return ret.toString();
    }

    /**
     * 带有信息的返回，主要用于组返回信息。
     *
     * @param code
     * @param message
     * @param json
     * @return
     */
    public static String getRetVal(int code, String message, org.json.JSONObject json) {
        JSONObject ret = new JSONObject();
        // 没有数据对象时也返回Code和Message
        json = json == null ? new org.json.JSONObject() : json;
        try {
            // Same flow for an org.json input: the caller's object gains Code and Message, and
            // each value is copied into a json-lib object so json-lib writes the output.
            json.put("Code", code);
            json.put("Message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            try {
                // A put that throws is printed and that key is left out, while the other keys are
                // still copied.
                ret.put(key, json.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret.toString();
    }

    /**
     * 带有数据对象的返回值
     *
     * @param code
     * @param message
     * @param bean
     * @return
     */
    public static String getRetVal(int outType, int code, String message, Serializable bean) {
        if (0 == outType) {
            JSONObject json = new JSONObject();
            // Code and Message go in first, so a bean property named code or message maps to the
            // same key below and replaces them.
            json.put("Code", code);
            json.put("Message", message);
            PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(bean);
            for (PropertyDescriptor pd : pds) {
                String name = pd.getName();
                // The "class" property that every bean exposes through getClass is skipped, in any
                // letter case.
                if (!name.equalsIgnoreCase("Class")) {
                    // The key is the property name with its first letter upper-cased and the rest
                    // lower-cased: "userName" becomes "Username" and "id" becomes "Id".
                    String key = name.substring(0, 1).toUpperCase().concat(name.substring(1).toLowerCase());
                    Object value = null;
                    try {
                        // If reading the property throws, the error is printed and value stays
                        // null for this key.
                        value = PropertyUtils.getProperty(bean, name);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    json.put(key, value);
                }
            }
            return json.toString();
        }

        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<OutPut>");
        sb.append("<Code>").append(code).append("</Code>");
        sb.append("<Message>").append(XML.escape(String.valueOf(message))).append("</Message>");

        PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(bean);
        for (PropertyDescriptor pd : pds) {
            String name = pd.getName();
            if (!name.equalsIgnoreCase("Class")) {
                String key = name.substring(0, 1).toUpperCase().concat(name.substring(1).toLowerCase());
                Object value = null;
                try {
                    value = PropertyUtils.getProperty(bean, name);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                // Each property becomes one child element after Message, rendered through
                // String.valueOf, so a null value becomes the text "null"; a property named code
                // or message adds a second Code or Message element instead of replacing the first.
                sb.append("<").append(key).append(">").append(XML.escape(String.valueOf(value))).append("</").append(key).append(">");
            }
        }
        sb.append("</OutPut>");

        return sb.toString();
    }

    /**
     * Unlike getRetVal, keys are the raw property names, so "userName" stays "userName"; the class
     * property is skipped and a failed read leaves its value null.
     */
    public static String toJSON(int code, String message, Serializable bean) {
        JSONObject json = new JSONObject();

        json.put("Code", code);
        json.put("Message", message);

        PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(bean);
        for (PropertyDescriptor pd : pds) {
            String key = pd.getName();
            if (!key.equalsIgnoreCase("Class")) {
                Object value = null;
                try {
                    value = PropertyUtils.getProperty(bean, key);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                json.put(key, value);
            }
        }
        return json.toString();
    }

    /**
     * The JSON branch keeps raw property names while the XML branch capitalizes them as getRetVal
     * does, so the same bean gives "userName" in JSON but a Username element in XML.
     */
    public static String toJsonOrXml(int outType, int code, String message, Serializable bean) {
        if (0 == outType) {
            JSONObject json = new JSONObject();
            json.put("Code", code);
            json.put("Message", message);
            PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(bean);
            for (PropertyDescriptor pd : pds) {
                String key = pd.getName();
                if (!key.equalsIgnoreCase("Class")) {
                    Object value = null;
                    try {
                        value = PropertyUtils.getProperty(bean, key);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    json.put(key, value);
                }
            }
            return json.toString();
        }

        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<OutPut>");
        sb.append("<Code>").append(code).append("</Code>");
        sb.append("<Message>").append(XML.escape(String.valueOf(message))).append("</Message>");

        PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(bean);
        for (PropertyDescriptor pd : pds) {
            String name = pd.getName();
            if (!name.equalsIgnoreCase("Class")) {
                String key = name.substring(0, 1).toUpperCase().concat(name.substring(1).toLowerCase());
                Object value = null;
                try {
                    value = PropertyUtils.getProperty(bean, name);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                sb.append("<").append(key).append(">").append(XML.escape(String.valueOf(value))).append("</").append(key).append(">");
            }
        }
        sb.append("</OutPut>");

        return sb.toString();
    }
}
