/*
 * Consumes messages addressed to the current merchant through a durable, merchant-specific queue
 * on a topic exchange, and shows each as a toast. The constructor builds a queue-name to
 * routing-key map from the merchant id in shared preferences. connect, running on a four-thread
 * pool, declares the exchange, declares and binds every queue in that map, then starts one
 * manually acknowledged consumer per queue. connect writes the channel and connection fields,
 * which publishMessage, the consumers and disconnect then share.
 */
package com.gallerel.xiyijiang.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.utils.OkLogger;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.CancelCallback;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DeliverCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RabbitMQManager {
    private static final String TAG = "RabbitMQ消息";
    private Connection connection;
    private Channel channel;
    private Context context;
    private ExecutorService executor;

    private String exchangeName = "acc.appMsg";
    private BuiltinExchangeType exchangeType = BuiltinExchangeType.TOPIC;

    // 多队列绑定：每个队列绑定不同routing keys
    private Map<String, String> queueBindings = new HashMap<>();

    public RabbitMQManager(Context context) {
        this.context = context.getApplicationContext();
        this.executor = Executors.newFixedThreadPool(4);

        // 初始化队列绑定关系
        initQueueBindings();
    }

    private void initQueueBindings() {

        // The merchant id is read once at construction and the names keep that value afterwards.
        // For example, merchantId "1001" gives queue android_work_queue_1001 bound with key
        // TO_1001; an empty id gives "android_work_queue_" and "TO_".
        String key = "TO_" + SPUtils.get(GApp.getgApp(), "merchantId", "");
        String value = "android_work_queue_" + SPUtils.get(GApp.getgApp(), "merchantId", "");

        // 队列名 -> routing key
        queueBindings.put(value, key);
    }

    public void connect() {
        executor.execute(() -> {
            try {
                ConnectionFactory factory = new ConnectionFactory();
                factory.setHost(GApp.brokerHost("203.0.113.10"));
                factory.setPort(5672);
                factory.setUsername("admin");
                factory.setPassword("YOUR_RABBITMQ_PASSWORD");
                factory.setVirtualHost("/");

                factory.setAutomaticRecoveryEnabled(true);
                factory.setConnectionTimeout(30000);
                factory.setHandshakeTimeout(30000);

                connection = factory.newConnection(executor);
                channel = connection.createChannel();

                // 声明交换机
                channel.exchangeDeclare(exchangeName, exchangeType, true);

                // 声明并绑定所有队列
                for (Map.Entry<String, String> entry : queueBindings.entrySet()) {
                    String queueName = entry.getKey();
                    String routingKey = entry.getValue();

                    // Durable, non-exclusive and not auto-deleted. The queue keeps its name across
                    // connects and holds messages routed to it while the app is offline.
                    channel.queueDeclare(queueName, true, false, false, null);
                    // A key such as TO_1001 has no topic wildcards, so only messages published
                    // with exactly that key reach this queue.
                    channel.queueBind(queueName, exchangeName, routingKey);

                    OkLogger.d(TAG, "RabbitMQ已连接，Queue bound: " + queueName
                            + " with key: " + routingKey);
                }

                connection.addShutdownListener(cause -> {
                    // Only unexpected shutdowns are logged. Because automatic recovery is enabled,
                    // the manual connect branch does not run.
                    if (!cause.isInitiatedByApplication()) {
                        OkLogger.w(TAG, "RabbitMQ意外shutdown: "
                                + cause.getReason());
                        if (!factory.isAutomaticRecoveryEnabled()) {
                            connect();
                        }
                    }
                });

                setupConsumers();

            } catch (Exception e) {
                OkLogger.e(TAG, "Connection error: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    public void publishMessage(String routingKey, String message) {
        executor.execute(() -> {
            try {
                AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
                        .deliveryMode(2)
                        .contentType("text/plain")
                        .build();

                channel.basicPublish(exchangeName, routingKey, props,
                        message.getBytes());
                OkLogger.d(TAG, "Sent to [" + routingKey + "]: " + message);
            } catch (Exception e) {
                OkLogger.e(TAG, "Publish error: " + e.getMessage());
            }
        });
    }

    private void setupConsumers() {
        try {
            // 为每个队列设置消费者
            for (String queueName : queueBindings.keySet()) {
                // Each queue gets its own callback capturing queueName, so the toast can show
                // which queue delivered.
                DeliverCallback deliverCallback = (consumerTag, delivery) -> {
                    String message = new String(delivery.getBody(),
                            StandardCharsets.UTF_8);
                    String routingKey = delivery.getEnvelope().getRoutingKey();

                    OkLogger.d(TAG, "Received on [" + routingKey + "]: "
                            + message);

                    // The ack is sent only after processMessage returns. If it throws, the
                    // delivery stays unacknowledged until the channel closes, and the broker then
                    // requeues it.
                    processMessage(queueName, routingKey, message);

                    // 确认消息
                    channel.basicAck(delivery.getEnvelope()
                                    .getDeliveryTag(),
                            false);
                };

                // A broker-side cancellation of the consumer is ignored, and no consumer is
                // registered again.
                CancelCallback cancelCallback = consumerTag -> {
                };

                // autoAck false is what makes the explicit basicAck above necessary; false passed
                // to basicAck acknowledges only this delivery tag.
                channel.basicConsume(queueName, false,
                        deliverCallback, cancelCallback);
                OkLogger.d(TAG, "Consumer started for queue: " + queueName);
            }

        } catch (Exception e) {
            OkLogger.e(TAG, "Consumer setup failed: " + e.getMessage());
        }
    }

    private void processMessage(String queueName, String routingKey,
                                String message) {
        // For example, "hello" on the queue for merchant 1001 displays as
        // "[android_work_queue_1001] hello".
        String notification = "[" + queueName + "] " + message;
        OkLogger.e(TAG, "接收到消息: " + notification);

        // 在主线程提示消息
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(context, notification, Toast.LENGTH_SHORT).show();
        });
    }

    public void disconnect() {
        try {
            // The channel is closed before its connection, and executor.shutdown then refuses
            // further connect or publish tasks.
            if (channel != null && channel.isOpen()) {
                channel.close();
            }
            if (connection != null && connection.isOpen())
            {
                connection.close();
            }
            executor.shutdown();
        } catch (Exception e) {
            OkLogger.e(TAG, "Disconnect error: " + e.getMessage());
        }
    }
}
