/*
 * Resolves an API code such as districtHealth.Business.Pagination to a MappingRouteVo that holds a
 * remote class name, backend host:port addresses and a proxy address. The routing XML comes from
 * child nodes of /ApiRouteRoot in ZooKeeper, or from local *.router.xml files. The single instance
 * is created through getInstance; its constructor loads every child node with getDataByZk, and
 * parseXmlNode turns each XML document into two static maps keyed by node path. Lookups read those
 * maps first and fall back to rereading the node from ZooKeeper. Unless a local file was found at
 * startup, a listener on the root path keeps the maps in step as nodes are added, changed or
 * removed.
 */
package com.torlelio.wsgw.api;

import com.garsanix.log.LogBody;
import com.garsanix.log.Logger;
import com.garsanix.remoting.Url;
import com.torlelio.config.ConfigReader;
import com.torlelio.wsgw.vo.MappingRouteVo;
import com.torlelio.wsgw.vo.RouteApiVo;
import com.torlelio.wsgw.vo.RouteModuleVo;
import com.torlelio.wsgw.vo.RouteParamVo;
import com.torlelio.wsgw.vo.RouteVo;
import com.torlelio.zk.AbstractZKListener;
import com.torlelio.zk.ZkClientFactory;
import com.torlelio.zk.ZkClientWrapper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.I0Itec.zkclient.ZkClient;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RouteParseUtil {
	/**
	 * Written once inside the synchronized block of getInstance; volatile lets the unsynchronized
	 * first check see a fully built instance.
	 */
	private volatile static RouteParseUtil instance               = null;
	/**
	 * Node path, e.g. /ApiRouteRoot/districtHealth, mapped to that node's Mapping entries: module
	 * or api name to remoteClass. A value may be null when the XML element has no remoteClass
	 * attribute.
	 */
	private static Map<String, Map<String, String>> zkServiceMap  = new ConcurrentHashMap<String,Map<String, String>>();
	/**
	 * Node path mapped to the parsed Route section. It is replaced together with zkServiceMap in
	 * parseXmlNode, so both maps describe the same XML version for a node.
	 */
	private static Map<String, RouteVo>             zkRouteMap    = new ConcurrentHashMap<String,RouteVo>();
	private static String                               rootPath  = "/ApiRouteRoot";
	/**
	 * Charset used to decode every byte[] read from ZooKeeper before it is parsed as XML.
	 */
	private final static String charsetName                       = "GBK"; 
	private String zkService;
	private ZkClientWrapper wrapper    = null;
	private ZkClient zkClient          = null;
	/**
	 * Element and attribute names of the routing XML, used to build XPath expressions and
	 * attribute lookups in parseXmlNode.
	 */
	private String Config              = "Config";
	private String Mapping             = "Mapping";
	private String Route               = "Route";
	private String module              = "module";
	private String api                 = "api";
	private String param               = "param";
	private String url                 = "url";
	private String proxyUrl            = "proxyUrl";
	private String name                = "name";
	private String value               = "value";
	private String remoteClass         = "remoteClass";
	
	/**
	 * 路由解析工具
	 * @param api  交易编码  比如districtHealth.Business.Pagination
	 * @param paramJson  请求参数，要求符合json格式
	 * @return
	 * @throws Exception
	 */
	public MappingRouteVo queryMappingRouteVo(String api,String paramJson) throws Exception{
		// Local maps are tried first; ZooKeeper is read only when they have nothing for the api.
		MappingRouteVo mappingRouteVo       = queryMappingRouteVoByLoc(api,paramJson);
		if(mappingRouteVo == null){
			Logger.get().error("ZK-ERROR", LogBody.me().set("api", api).set("paramJson", paramJson).set("msg", "本地未找到"));
			mappingRouteVo                  = queryMappingRouteVoByZk(api,paramJson);
			if(mappingRouteVo == null){
				Logger.get().error("ZK-ERROR", LogBody.me().set("api", api).set("paramJson", paramJson).set("msg", "远程未找到"));
			}
		}else if(mappingRouteVo.remoteClass == null){
			mappingRouteVo                  = queryMappingRouteVoByZk(api,paramJson);
		}
		return mappingRouteVo;
	}
	
	private MappingRouteVo queryMappingRouteVoByLoc(String api,String paramJson) throws Exception{
		try{
			// The first dot-separated segment picks the ZooKeeper node; the first two segments
			// form the module key. For example districtHealth.Business.Pagination gives node
			// districtHealth and module districtHealth.Business.
			String[] tmp                        = api.split("\\.");
			String remoteClass                  = null;
			Map<String, String>   serviceMap    = zkServiceMap.get(rootPath+"/"+tmp[0]);
			if(serviceMap != null ){
				// An exact api entry wins only when it is non-empty; an empty string falls through
				// to the module entry.
				if(serviceMap.get(api) != null && !"".equals(serviceMap.get(api))){
					remoteClass                 = serviceMap.get(api);
				}else if(tmp.length > 1 && serviceMap.get(tmp[0]+"."+tmp[1]) != null) {
					remoteClass                 = serviceMap.get(tmp[0]+"."+tmp[1]);
				}
			}
			String   url                        = null;
			String   proxyUrl                   = null;
			RouteVo   routeVo                   = zkRouteMap.get(rootPath+"/"+tmp[0]);
			if(routeVo != null){
				Map<String, RouteApiVo>   apiMap            = routeVo.getApiMap();
				Map<String, RouteModuleVo> moduleMap        = routeVo.getModuleMap();
				// URL precedence: a Route/api entry for the full api code, then a Route/module
				// entry for the first two segments, then the Route defaults.
				if(apiMap != null && apiMap.get(api) != null){
					RouteApiVo routeApiVo                   = apiMap.get(api);
					url                                     = routeApiVo.getUrl();
					proxyUrl                                = routeApiVo.getProxyUrl();
					List<RouteParamVo> paramList            = routeApiVo.getList();
					if(paramList != null && paramList.size()>0){
						// The first param whose name exists in the request JSON and whose value,
						// as a string, equals the configured value overrides the api URLs. For
						// example param type=2 matches {"type":2}, because String.valueOf turns 2
						// into "2".
						for(RouteParamVo routeParamVo:paramList){
							String paramName                = routeParamVo.getParamName();
							String paramValue               = routeParamVo.getParamValue();
							try{
								// The JSON is parsed again for each param. A parse failure skips
								// only that param, so the api-level URLs stay in effect.
								JSONObject jo               = JSONObject.fromObject(paramJson);
								if(jo.has(paramName)){
									String paramV           = String.valueOf(jo.get(paramName));
									if(paramValue.equals(paramV)){
										url                  = routeParamVo.getUrl();
										proxyUrl             = routeParamVo.getProxyUrl();
										break;
									}
								}
							}catch(Exception e){
								e.printStackTrace();
								continue;
							}
						}
					}
				}else if(moduleMap != null && tmp.length > 1 && moduleMap.get(tmp[0]+"."+tmp[1]) != null){
					RouteModuleVo routeModuleVo             = moduleMap.get(tmp[0]+"."+tmp[1]);
					if(routeModuleVo != null){
						url                                 = routeModuleVo.getUrl();
						proxyUrl                            = routeModuleVo.getProxyUrl();
					}
				}else{
					url                                     = routeVo.getUrl();
					proxyUrl                                = routeVo.getProxyUrl();
				}	
			}
			// With no URL at any level the lookup counts as not found, and the caller then tries
			// ZooKeeper.
			if(url == null){
				return null;
			}
			// A URL value may list several comma-separated addresses. Blank pieces are skipped,
			// and a piece that fails to convert only adds its message to msg, so the other
			// addresses are still returned.
			String[]   urlTmp                   = url.split(",");
			Set<Url>   set                      = new HashSet<Url>();
			StringBuilder   msg                 = null;
			for(String str:urlTmp){
				if(!"".equals(str.trim())){
					try{
						Url u   = getUrl(str.trim());
						set.add(u);
					}catch(Exception e){
						e.printStackTrace();
						if(msg == null){
							msg   = new StringBuilder();
						}
						msg.append("【"+e.getMessage()+"】");
					}
				}
			}
			// An empty array is possible when every address failed; a MappingRouteVo is still
			// returned in that case.
			Url[] urlArray                      = new Url[set.size()];
			set.toArray(urlArray);

			if(msg != null && urlArray.length==0){
			}
			return new MappingRouteVo(remoteClass,urlArray,getProxyUrl(proxyUrl));
		}catch(Exception e){
			// The stack trace is captured as text for the structured log. Index 1 of the current
			// thread's stack is the running method, whose name is logged, and the exception is
			// then rethrown unchanged.
			StringWriter sw              = new StringWriter();
			PrintWriter w                = new PrintWriter(sw);
			e.printStackTrace(w);
			Logger.get().error(this.getClass().getSimpleName(), new LogBody().set("方法",Thread.currentThread().getStackTrace()[1].getMethodName()).set("异常",sw.toString()));
			throw e;
		}
	}
	
	private MappingRouteVo queryMappingRouteVoByZk(String api,String paramJson) throws Exception{
		try{
			MappingRouteVo mappingRouteVo       = null;
			String[] tmp                        = api.split("\\.");
			String        nodeName              = tmp[0];
			String        nodePath              = rootPath + "/" + tmp[0];
			// With the second argument true, ZkClient returns null instead of throwing when the
			// node does not exist, which leaves the result null.
			Object   obj                        = zkClient.readData(nodePath, true) ;
			if(obj != null)
			{
				byte[]   b_nodeValue            = (byte[])obj;
				String   nodeValue              = new String(b_nodeValue,charsetName);
				// The node is reparsed into the static maps, so the following local lookup sees
				// the fresh data.
				parseXmlNode(nodePath,nodeName,nodeValue);
				mappingRouteVo                  = queryMappingRouteVoByLoc(api,paramJson);
			}
			return mappingRouteVo;
		}catch(Exception e){
			StringWriter sw              = new StringWriter();
			PrintWriter w                = new PrintWriter(sw);
			e.printStackTrace(w);
			Logger.get().error(this.getClass().getSimpleName(), new LogBody().set("方法",Thread.currentThread().getStackTrace()[1].getMethodName()).set("异常",sw.toString()));
			throw e;
		}
	}
	
	private RouteParseUtil(String zkService) throws Exception{
		this.zkService                      = zkService;
		System.out.println("=============初始化ZK数据 begin=============") ; 
		// The client must exist before getDataByZk, which reads the children of rootPath through
		// it.
		this.createZkClient(this.zkService);
		int flag                            =  getDataByZk();	
		System.out.println("=============初始化ZK数据 end=============") ; 
		// When any child had a local router file, no ZooKeeper listener is registered, so the maps
		// stay as loaded at startup.
		if(flag == 1) return; //说明本地存在配置文件
		wrapper.subscribePath(rootPath, new AbstractZKListener() {
			@Override
			public void handleDataDeleted(java.lang.String dataPath) throws Exception {
				System.out.println("handleDataDeleted:" + dataPath);
			}
				
			@Override
			public void handleChildChange(java.lang.String parentPath,
					java.util.List<java.lang.String> currentChilds) throws Exception {
				// Each child notification is compared with the paths already in zkServiceMap. New
				// paths get their own listener and are loaded now, paths that have vanished are
				// dropped from both maps, and existing ones are subscribed with this root
				// listener.
				System.out.println("handleChildChange:" + parentPath);
				Set<String> currentSet                          = new HashSet<String>();
				for(String string : currentChilds){
					System.out.println(string);
					currentSet.add(parentPath + "/"+string);
				}
				Set<String> serviceSet                          = RouteParseUtil.zkServiceMap.keySet();
				Set<String> currentSetMore                      = new HashSet<String>();
				Set<String> currentSetLess                      = new HashSet<String>();
				
				// Snapshots are taken so the set differences below work on fixed copies rather
				// than on the live concurrent map view.
				Set<String> serviceSetClone                     = new HashSet<String>();
				Set<String> currentSetClone                     = new HashSet<String>();
				serviceSetClone.addAll(serviceSet);
				currentSetClone.addAll(currentSet);
				
				currentSetMore.addAll(currentSet);   //增多的
				currentSetLess.addAll(serviceSet);    //减少的
				
				currentSetMore.removeAll(serviceSetClone); //这里取删除本集合中与指定集合的公共部分
				currentSetLess.removeAll(currentSetClone); //这里取删除本集合中与指定集合的公共部分
				
				for(String nodePath:currentSet){  //调用时先读到的节点也要监听数据变化
					// Already known nodes get this listener, whose handleDataChange reparses them.
					// New nodes are skipped here because they are subscribed in the loop below.
					if(!currentSetMore.contains(nodePath)) zkClient.subscribeDataChanges(nodePath, this);
				}
				System.out.println("currentSetMore---" + currentSetMore.size());
				for(final String nodePath:currentSetMore){  //增多的
					System.out.println(nodePath);
					wrapper.subscribePath(nodePath, new AbstractZKListener() {
						@Override
						public void handleDataDeleted(java.lang.String dataPath) throws Exception {
						}
						@Override
						public void handleChildChange(java.lang.String parentPath, java.util.List<java.lang.String> currentChilds) throws Exception {
						}
						@Override
						public void handleDataChange(String dataPath, Object data)throws Exception {
							System.out.println("嵌套子节点监控handleDataChange:" + dataPath);
							System.out.println("嵌套子节点监控handleDataChange-data:" + dataPath);
							if(data instanceof byte[]){
								System.out.println(new String((byte[])data,charsetName));
							}
							String nodeName  = dataPath.replace(rootPath, "");
							// The node's new content replaces both map entries for dataPath.
							parseXmlNode(dataPath,nodeName,new String((byte[])data,charsetName));
							System.out.println("嵌套子节点监控--ZK数据更新成功！");
						}
					});
					// A new node is loaded at once, so lookups do not have to wait for its first
					// data change event.
					Object   obj                                = zkClient.readData(nodePath, true) ;
					if(obj != null)
					{
						byte[]   b_nodeValue                    = (byte[])obj;
						String   nodeValue                      = new String(b_nodeValue,charsetName);
						String   nodeName                       = nodePath.replace(rootPath, "");
						parseXmlNode(nodePath,nodeName,nodeValue);
					}
				}
				System.out.println("currentSetLess---" + currentSetLess.size());
				for(String nodePath:currentSetLess){ //减少的
					System.out.println(nodePath);
					// Removing from both maps makes later lookups for that node fall back to
					// ZooKeeper, where readData returns null.
					zkServiceMap.remove(nodePath);
					zkRouteMap.remove(nodePath);
				}					
			}

			@Override
			public void handleDataChange(String dataPath, Object data)throws Exception {
				System.out.println("handleDataChange:"+dataPath);
				System.out.println("handleDataChange-data:" + dataPath);
				if(data instanceof byte[]){
					System.out.println(new String((byte[])data,charsetName));
				}
				String nodeName  = dataPath.replace(rootPath, "");
				// Any data change on a subscribed node reparses it; if parsing throws, the
				// previous map entries stay in place.
				parseXmlNode(dataPath,nodeName,new String((byte[])data,charsetName));
				System.out.println("ZK数据更新成功！");
			}
		});
		System.out.println("=============建立ZK数据监听完成=============") ; 
	}
	
	private File[] getLocalRouteCfg(String routeCfgFileName){
		// The first search is in the classpath root given by the context class loader. The path is
		// URL-decoded, so for example %20 becomes a space.
		URL url                                   =Thread.currentThread().getContextClassLoader().getResource("");
		if(url != null){
			String path                           = url.getPath();       
			try {
				path                              = URLDecoder.decode(path,"utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			File directory                        = new File(path);
			File[] files                          = directory.listFiles(new FileTypeFilter(routeCfgFileName+".router.xml"));
			// Only a null from listFiles, meaning the directory could not be listed, moves on to
			// the fallback; an empty array is returned as is.
			if(files != null ){
				return files;
			}
		}
		String tmp                                = getClass().getResource("").getPath();
		try {
			tmp                                   = URLDecoder.decode(tmp,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File directory                            = new File(tmp);  
		// The fallback climbs seven directory levels above this class's resource directory, strips
		// any file: prefix and appends lib\classes.
		tmp                                       = directory.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getPath().replaceAll("file:", "");
		tmp                                       = tmp + "\\lib\\classes";
		directory                                 = new File(tmp);  
		File[] files                              = directory.listFiles(new FileTypeFilter(routeCfgFileName+".router.xml"));
		return files;
	}
	
	public static RouteParseUtil getInstance(String zkService) throws Exception{
		// Double-checked locking: the zkService of the first successful call builds the instance,
		// and arguments of later calls are ignored.
		if(instance == null){
			synchronized(RouteParseUtil.class){
				if(instance == null){
					instance                      = new RouteParseUtil(zkService);
				}
			}
		}
		return instance;
	}
	
	private void createZkClient(String zkService) throws Exception{
		System.out.println("zk服务器：" + zkService) ; 
		wrapper                                         = ZkClientFactory.getInstance().getZkClient(zkService);
		this.zkClient                                   = wrapper.getZkClient();
	} 
	private int getDataByZk() throws Exception{
		// Every child of rootPath is loaded. A local file named after the child takes precedence
		// over the node's ZooKeeper data.
		List<String> list                               = zkClient.getChildren(rootPath);
		int flag                                        = 0;
		if(list != null && list.size()>0){
			for(String nodeName:list){
				File[] files                            = getLocalRouteCfg(nodeName);
				if(files != null && files.length>0){ //说明本地存在配置文件
					System.out.println("本地存在：" + nodeName);
					SAXReader reader                    = new SAXReader();  
					// Only the first matching file is read; its XML is serialized again and parsed
					// the same way as ZooKeeper content.
					Document doc                        = reader.read(files[0]);   
					parseXmlNode(rootPath+"/"+nodeName,nodeName,doc.asXML());
					// A single local file is enough to return 1, which stops the constructor from
					// subscribing to ZooKeeper.
					flag                                = 1;
				}else{
					Object   obj                        = zkClient.readData(rootPath+"/"+nodeName, true) ;
					if(obj != null)
					{
						byte[]   b_nodeValue            = (byte[])obj;
						String   nodeValue              = new String(b_nodeValue,charsetName);
						parseXmlNode(rootPath+"/"+nodeName,nodeName,nodeValue);
					}
				}
			}
			return flag;
		}
		return flag;
	}
	
	private void parseXmlNode(String nodePath,String nodeName,String nodeValue) throws Exception{
		Document doc                                            = null;
		Element element                                         = null;
		String    xPath                                         = "";
		String    url                                           = null;
		String    proxyUrl                                      = null;
		// Both results are built fresh and stored only after the whole document has parsed, so a
		// failure leaves the node's earlier entries untouched.
		Map<String, String> serviceMap                          = new HashMap<String, String>();
		RouteVo routeVo                                         = new RouteVo();
		try {
			doc                                                 = DocumentHelper.parseText(nodeValue);
			Element root = doc.getRootElement();
			xPath="/"+Config+"/"+Mapping;
			List<Element> mappingList                           = root.selectNodes(xPath);
			// The document must have a Config root with Mapping and Route children, since get(0)
			// throws otherwise; only the first of each is used.
			Element mappingElement                              = mappingList.get(0);
			List<Element> mappingModuleList                     = mappingElement.selectNodes(module);
			if(mappingModuleList.size()>0){
				Iterator<Element> it                            = mappingModuleList.iterator();
				while(it.hasNext()){
					element                                     = it.next();
					String key                                  = element.attributeValue(name);
					 // Module and nested api elements both go into one flat map. A module needs a
					 // non-empty name to be stored, but its api children are read either way.
					 if(key != null && !"".equals(key)){
						 String val                             = element.attributeValue(remoteClass);
						 serviceMap.put(key, val);
					 }
					List<Element> mappingApiList                = element.selectNodes(api);
					if(mappingApiList.size()>0){
						Iterator<Element> it1                   = mappingApiList.iterator();
						while(it1.hasNext()){
							Element element1                    = it1.next();
							String key1                         = element1.attributeValue(name);
							if(key1 != null && !"".equals(key1)){
								 String val1                    = element1.attributeValue(remoteClass);
								 serviceMap.put(key1, val1);
							 }
						}
					}
				}
			}
			
			xPath="/"+Config+"/"+Route;
			List<Element> routeList                             = root.selectNodes(xPath);
			Element routeNode                                   = routeList.get(0);
			String   p_url                                      = routeNode.attributeValue("url");
			String   p_proxyUrl                                 = routeNode.attributeValue("proxyUrl");
			// These Route attributes are the defaults inherited by modules and apis that leave url
			// or proxyUrl empty.
			routeVo.setUrl(p_url);
			routeVo.setProxyUrl(p_proxyUrl);
			
			xPath="/"+Config+"/"+Route+"/"+module;
			List<Element>   moduleList                          = root.selectNodes(xPath);
			if(moduleList.size()>0){
				Map<String, RouteModuleVo> moduleMap            = new HashMap<String, RouteModuleVo>();
				Iterator<Element> it                            = moduleList.iterator();
				while(it.hasNext()){
					element                                     = it.next();
					String key                                  = element.attributeValue(name);
					if(key != null && !"".equals(key)){
						RouteModuleVo   routeModuleVo           = new RouteModuleVo();
						// url and proxyUrl are locals here, so this.url and this.proxyUrl supply
						// the attribute names.
						url                                     = element.attributeValue(this.url);
						proxyUrl                                = element.attributeValue(this.proxyUrl);
						if(url == null || "".equals(url)){
							url                                 = p_url;
						}
						if(proxyUrl == null || "".equals(proxyUrl)){
							proxyUrl                            = p_proxyUrl;
						}
						routeModuleVo.setUrl(url);
						routeModuleVo.setProxyUrl(proxyUrl);
						routeModuleVo.setModuleName(key);
						moduleMap.put(key, routeModuleVo);
					}
				}
				routeVo.setModuleMap(moduleMap);
			}
			
			xPath="/"+Config+"/"+Route+"/"+api;
			List<Element> apiList                               = root.selectNodes(xPath);
			if(apiList.size()>0){
				Map<String, RouteApiVo> apiMap                  = new HashMap<String, RouteApiVo>();
				Iterator<Element> it                            = apiList.iterator();
				while(it.hasNext()){
					element                                     = it.next();
					String key                                  = element.attributeValue(name);
					String c_p_url                              = null;
					String c_p_proxyUrl                         = null;
					
					if(key != null && !"".equals(key)){
						RouteApiVo   routeApiVo                 = new RouteApiVo();
						url                                     = element.attributeValue(this.url);
						proxyUrl                                = element.attributeValue(this.proxyUrl);
						if(url == null || "".equals(url)){
							url                                 = p_url;
						}
						if(proxyUrl == null || "".equals(proxyUrl)){
							proxyUrl                            = p_proxyUrl;
						}
						// The api's resolved URLs are kept so that its params inherit them. For
						// example Route url=a, api url empty, and param url empty all resolve to
						// a.
						c_p_url                                 = url;
						c_p_proxyUrl                            = proxyUrl;
						
						routeApiVo.setApi(key);
						routeApiVo.setUrl(url);
						routeApiVo.setProxyUrl(proxyUrl);
						List<Element> paramList                 = element.selectNodes(param);
						if(paramList.size()>0){
							List<RouteParamVo> listParam        = new ArrayList<RouteParamVo>();
							Iterator<Element>   it1             = paramList.iterator();
							while(it1.hasNext()){
								element                         = it1.next();
								String paramNameValue           = element.attributeValue(name);
								String paramValueValue          = element.attributeValue(value);
								// A param is kept only when both name and value are non-empty,
								// because lookups compare the request value against it.
								if(paramNameValue != null && !"".equals(paramNameValue) && paramValueValue != null && !"".equals(paramValueValue)){
									RouteParamVo   routeParamVo = new RouteParamVo();
									url                         = element.attributeValue(this.url);
									proxyUrl                    = element.attributeValue(this.proxyUrl);
									if(url == null || "".equals(url)){
										url                     = c_p_url;
									}
									if(proxyUrl == null || "".equals(proxyUrl)){
										proxyUrl                = c_p_proxyUrl;
									}
									routeParamVo.setUrl(url);
									routeParamVo.setProxyUrl(proxyUrl);
									routeParamVo.setParamName(paramNameValue);
									routeParamVo.setParamValue(paramValueValue);
									listParam.add(routeParamVo);
								}
							}
							routeApiVo.setList(listParam);
						}
						apiMap.put(key, routeApiVo);
					}	
				}
				routeVo.setApiMap(apiMap);
			}
			// Both puts replace any earlier entries for this node path.
			zkServiceMap.put(nodePath, serviceMap);
			zkRouteMap.put(nodePath, routeVo);
		} catch (Exception e) {
			StringWriter sw              = new StringWriter();
			PrintWriter w                = new PrintWriter(sw);
			e.printStackTrace(w);
			Logger.get().error(this.getClass().getSimpleName(), new LogBody().set("方法",Thread.currentThread().getStackTrace()[1].getMethodName()).set("异常",sw.toString()));
			throw e;
		}
	}
	private Url getUrl(String urlStr) throws Exception{
		// An empty input gives null; callers trim and skip blank pieces first.
		if(urlStr == null || "".equals(urlStr)){
			return null;
		}
		String   prefix                 = "url\\.";
		String   regex                  = "^"+prefix+".*"; 
		// A value starting with url. is a key that ConfigReader resolves to a host:port string.
		// Anything else is taken literally, so somehost:8080 gives host somehost and port 8080,
		// and a missing or non-numeric port throws.
		if(urlStr.matches(regex)){
			String tmp                  = ConfigReader.me(this.zkService).getNamePair(urlStr);
			String[] array              = tmp.split(":");
			return new Url(array[0],Integer.parseInt(array[1]));
		}else{
			String[] tmp                = urlStr.split(":");
			return new Url(tmp[0],Integer.parseInt(tmp[1]));
		}
	}
	private String getProxyUrl(String proxyUrl) throws Exception{
		if(proxyUrl == null || "".equals(proxyUrl)){
			return null;
		}
		String   prefix                 = "url\\.";
		String   regex                  = "^"+prefix+".*"; 
		// The same url. key resolution as getUrl, but the result stays a string and is not split
		// into host and port.
		if(proxyUrl.matches(regex)){
			return ConfigReader.me(this.zkService).getNamePair(proxyUrl);
		}else{
			return proxyUrl;
		}
	}
}
