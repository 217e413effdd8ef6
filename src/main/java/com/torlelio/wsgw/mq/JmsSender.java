/*
 * Sends text messages to ActiveMQ queues through one cached sender per broker URL. get returns
 * that sender, and the constructor opens and starts a connection and a single session that the
 * instance keeps for its life. sendTextMessage reuses one producer per queue name on that session.
 */
package com.torlelio.wsgw.mq;

import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class JmsSender {
    /**
     * Shared by all broker URLs and held only while a missing sender is created in get.
     */
    private static Object _lock = new Object();

    private String USER = ActiveMQConnection.DEFAULT_USER;
    private String PASSWORD = ActiveMQConnection.DEFAULT_PASSWORD;
    private String brokerUrl;

    private Connection conn = null;
    private Session session = null;

    private final static ConcurrentHashMap<String, JmsSender> senderMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, MessageProducer> producerMap = new ConcurrentHashMap<>();

    /**
     * 取发送者实例（同一地址不重复创建实例）
     *
     * @param brokerUrl
     * @return
     */
    public static JmsSender get(String brokerUrl) throws JMSException, Exception {
        // The lock-free lookup serves the common case; the second lookup under the lock stops two
        // threads from both building a sender for one URL. If the constructor throws, nothing is
        // stored and a later call tries again.
        JmsSender sender = senderMap.get(brokerUrl);
        if (sender == null) {
            synchronized (_lock) {
                sender = senderMap.get(brokerUrl);
                if (sender == null) {
                    sender = new JmsSender(brokerUrl);
                    senderMap.put(brokerUrl, sender);
                }
            }
        }
        return sender;
    }

    private JmsSender(String brokerUrl) throws JMSException, Exception {
        this.brokerUrl = brokerUrl;
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(USER, PASSWORD, this.brokerUrl);
        conn = connectionFactory.createConnection();
        conn.start();
        // This one non-transacted session is shared by every send made through this instance.
        session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * 发送字符串消息(会话只能由一个线程使用,发送依次进行)
     *
     * @param subject 消息队列的主题
     * @param textMsg
     * @throws JMSException
     * @throws Exception
     */
    public synchronized void sendTextMessage(String subject, String textMsg) throws JMSException, Exception {
        MessageProducer producer = producerMap.get(subject);
        if (producer == null) {
            Destination destination = session.createQueue(subject);
            producer = session.createProducer(destination);
            // With non-persistent delivery the broker need not keep these messages across a
            // restart, so they can be lost then.
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            producerMap.put(subject, producer);
        }

        TextMessage msg = session.createTextMessage();
        msg.setText(textMsg);
        producer.send(msg);
    }
}
