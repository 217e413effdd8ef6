/*
 * Attaches a listener to an ActiveMQ queue: each call opens its own connection with the broker's
 * default credentials, starts it, and registers the listener on a consumer for the queue named by
 * subject.
 */
package com.torlelio.wsgw.mq;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class JmsReceiver {
    private static final String USER = ActiveMQConnection.DEFAULT_USER;
    private static final String PASSWORD = ActiveMQConnection.DEFAULT_PASSWORD;

    public static void startListener(String brokerUrl, String subject, MessageListener messageListener) throws JMSException, Exception {
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(USER, PASSWORD, brokerUrl);
        Connection conn = connectionFactory.createConnection();
        conn.start();
        // With a non-transacted auto-acknowledge session, each message is acknowledged once the
        // listener's onMessage returns; no reference to the connection, session or consumer is
        // returned to the caller.
        Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Destination destination = session.createQueue(subject);
        MessageConsumer consumer = session.createConsumer(destination);
        consumer.setMessageListener(messageListener);
    }
}
