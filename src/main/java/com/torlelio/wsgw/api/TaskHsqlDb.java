/*
 * Keeps pending task requests in TaskTable inside an embedded H2 database file named LocalDB under
 * the working directory. A lazily created singleton holds one connection that query,
 * insertTaskTable and delete share, while existTable and initTaskTable open and close their own.
 * initTaskTable creates the table the other methods rely on. Each insert wakes a thread waiting on
 * its group's lock object, query returns batches by group, and delete removes a row by its
 * auto-increment id.
 */
package com.torlelio.wsgw.api;

import com.garsanix.log.LogBody;
import com.garsanix.log.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TaskHsqlDb{

	private static volatile TaskHsqlDb instance;
	/**
	 * The shared connection, opened once in the constructor.
	 */
	private Connection c;
	
	public static void main(String args[]){
		TaskHsqlDb.get().query(1);
		TaskHsqlDb.get().delete(15);
	}
	
	/**
	 * 防止多线程初始化问题
	 * */
	private static Object _lock = new Object();

	public static TaskHsqlDb get(){
		if (instance == null) {
			synchronized (_lock) {
				if (instance == null) {
					instance = new TaskHsqlDb();
				}
			}
	    }

	    return instance;
	}

	private TaskHsqlDb(){
		//注册h2驱动
		try {
			Class.forName("org.h2.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			c = DriverManager.getConnection("jdbc:h2:./LocalDB", "sa", "" );
		} catch (SQLException e) {
			e.printStackTrace();
			// 打不开库时不留下没有连接的实例,下次get()再试
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public boolean existTable(String tableName){
		Connection c = null;
		Statement statement = null;
		try {
			try {
				Class.forName("org.h2.Driver");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			c = DriverManager.getConnection("jdbc:h2:./LocalDB", "sa", "");
			statement = c.createStatement();

			// count(1) without GROUP BY returns one row, so the result is true whenever the query
			// runs and false on any SQLException, such as a missing table.
			ResultSet rs = statement.executeQuery("SELECT count(1) FROM "+tableName);

			if(rs.next()) {
				return true;
			}


			return false;
		} catch (SQLException e) {
			return false;
		} finally {
			if (null != c) {
				try { c.close(); } catch (SQLException e) { e.printStackTrace(); }
			}
		}
    }

	/**
	 * 根据分组ID查询前10条任务
	 */
	public List<ReqInfo> query(int groupID) {
		PreparedStatement statement = null;
		ResultSet rs = null;

		List<ReqInfo> list = new ArrayList<ReqInfo>();
	    try {
			// At most ten rows of the group, lowest ids first, i.e. the earliest inserts.
			statement = c.prepareStatement("SELECT top 10 * FROM TaskTable where groupID=? "+" order by id");

			statement.setInt(1, groupID);

		    rs = statement.executeQuery();
			while (rs.next()) {
			  ReqInfo current = new ReqInfo();
			  current.setId(rs.getInt("id"));
			  current.setApi(rs.getString("api"));
			  current.setAuthInfo(rs.getString("authInfo"));

			  // An empty or null className becomes null, matching insertTaskTable, which stores ""
			  // for a missing class. If Class.forName fails for a row, the catch ends the loop and
			  // the rows read so far are returned.
			  current.setC((rs.getString("className") != null) && !rs.getString("className").equals("") ?
						Class.forName(rs.getString("className")) : null);

			  current.setClientIp(rs.getString("clientIp"));
			  current.setMethodName(rs.getString("methodName"));
			  current.setOutType(rs.getInt("outType"));
			  current.setParam(rs.getString("param"));
			  current.setParamType(rs.getInt("paramType"));
			  current.setSendTime(rs.getString("sendTime"));
			  current.setSequenceNo(rs.getString("sequenceNo"));
			  current.setV(rs.getString("v"));
			  current.setGroupID(rs.getInt("groupID"));

			  list.add(current);
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
		} finally {
			if (null != statement) {
				try { statement.close(); } catch (SQLException e1) { e1.printStackTrace(); }
			}
		}

	    return list;
	}
	
	/**
	 * 根据自定义的参数来插入
	 * */
	public int insertTaskTable(ReqInfo info) throws SQLException {
		int k = 0;
		PreparedStatement statement = null;
		try {
			 statement = c.prepareStatement("insert into TaskTable(sequenceNo,authInfo,api,param,paramType,outType,clientIp,v,sendTime,className,methodName,groupID )  values(?,?,?,?,?,?,?,?,?,?,?,?)");

			 statement.setObject(1, info.getSequenceNo());
			 statement.setObject(2, info.getAuthInfo());
			 statement.setObject(3, info.getApi());
			 statement.setObject(4, info.getParam());
			 statement.setObject(5, info.getParamType());
			 statement.setObject(6, info.getOutType());
			 statement.setObject(7, info.getClientIp());
			 statement.setObject(8, info.getV());
			 statement.setObject(9, info.getSendTime());
			 statement.setObject(10, info.getC() == null ? "" : info.getC().getName());
			 statement.setObject(11, info.getMethodName() == null ? "" : info.getMethodName());
			 statement.setObject(12, info.getGroupID());

		     // Normally 1. On SQLException the error is logged with the request and rethrown to
		     // the caller.
		     k = statement.executeUpdate();
		} catch (SQLException e) {
			Logger.get().error("h2-log", LogBody.me().set("req",info.toString()).set(e));
			throw e;
		} finally {
			if (null != statement) {
				try { statement.close(); } catch (SQLException e) { e.printStackTrace(); }
			}

			/**
			 * 通知等待该任务分组对象锁的线程
			 * */
			try{
				Object obj = TaskGroupLockManager.getInstance().getLockObject(info.getGroupID());
				synchronized(obj){
					obj.notify();
				}
			}
			catch(Exception e){
				e.printStackTrace();
				System.out.println("释放"+info.getGroupID()+"任务分组对应的对象锁异常："+e.getMessage());
			}
		}
		
		return k;
	}
	
	/**
	 * 根据自增长ID删除
	 */
	public int delete(int id) {
		int k = 0;

		PreparedStatement statement = null;
	    try {
	    	 statement = c.prepareStatement("delete from TaskTable where id=?");
	    	 statement.setObject(1, id);

		     // 1 for an existing id, 0 for an unknown id or after a logged SQLException.
		     k = statement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.get().error("h2-log", LogBody.me().set("reqid",id).set(e));
		} finally {
			if (null != statement) {
				try { statement.close(); } catch (SQLException e) { e.printStackTrace(); }
			}
		}

		return k;
	}
	
	/**
	 * 根据SQL脚本创建表
	 */
	public void initTaskTable(){
		Statement statement = null;
		Connection c = null;
		try {
			// Returns early if the table exists, so repeated calls keep existing rows.
			if(existTable("TaskTable")) return;
			
			try {
				Class.forName("org.h2.Driver");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			c = DriverManager.getConnection("jdbc:h2:./LocalDB", "sa", "");
			statement = c.createStatement();
			
			// The auto-increment id gives the order query sorts by and the key delete uses. param
			// holds at most 3000 characters.
			String sql = "create  table TaskTable(id int auto_increment primary key,sequenceNo varchar(50),authInfo varchar(200),api varchar(100),param varchar(3000),paramType int,outType int,clientIp varchar(50),v varchar(50),sendTime datetime,className varchar(200),methodName varchar(100),groupID int)";
			
			//执行建表脚本
			statement.executeUpdate(sql);
			
			statement.close();
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.get().error("h2-log", LogBody.me().set(e));
		}
	}
}
