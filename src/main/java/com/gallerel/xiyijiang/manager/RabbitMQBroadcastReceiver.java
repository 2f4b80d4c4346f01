/*
 * Listens for broadcast messages on a RabbitMQ topic exchange and shows each one as a toast.
 * connect runs on a four-thread pool that is also handed to the client for its callbacks. It
 * declares the exchange, binds a fresh server-named queue with an empty routing key, and starts an
 * auto-acknowledging consumer. Incoming messages are posted to the main thread before display.
 * publishMessage and disconnect use the channel and connection fields that connect fills, so they
 * rely on connect having finished.
 */
package com.gallerel.xiyijiang.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gallerel.xiyijiang.config.GApp;
import com.lzy.okgo.utils.OkLogger;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DeliverCallback;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RabbitMQBroadcastReceiver {
    private static final String TAG = "RabbitMQ消息";
    private Connection connection;
    private Channel channel;
    private Context context;
    private ExecutorService executor;

    // 与RabbitMQManager同一个TOPIC类型交换机：广播用空routing key
    private String exchangeName = "acc.appMsg";
    /**
     * This initial name is replaced by the server-generated queue name once connect declares the
     * queue.
     */
    private String QUEUE_NAME = "member_push";
    private BuiltinExchangeType exchangeType = BuiltinExchangeType.TOPIC;

    public RabbitMQBroadcastReceiver(Context context) {
        // Keeping the application context avoids holding an Activity while background threads run.
        this.context = context.getApplicationContext();
        this.executor = Executors.newFixedThreadPool(4);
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

                // Automatic recovery lets the client reopen the connection, channel, bindings and
                // consumer after a network drop.
                factory.setAutomaticRecoveryEnabled(true);
                factory.setConnectionTimeout(30000);
                factory.setHandshakeTimeout(30000);

                // Passing the executor makes the client run consumer callbacks on this same pool.
                connection = factory.newConnection(executor);
                channel = connection.createChannel();

                // 声明topic类型交换机
                channel.exchangeDeclare(exchangeName, exchangeType, true);

                // 声明队列并绑定到交换机
                QUEUE_NAME = channel.queueDeclare().getQueue();
                // On a topic exchange an empty binding key matches only messages published with an
                // empty routing key.
                channel.queueBind(QUEUE_NAME, exchangeName, "");
                OkLogger.d(TAG, "RabbitMQ已连接，Queue bound: " + QUEUE_NAME);

                connection.addShutdownListener(cause -> {
                    // Automatic recovery is enabled above, so this condition is false and drops
                    // are handled by the client's recovery instead.
                    if (!cause.isInitiatedByApplication() && !factory.isAutomaticRecoveryEnabled()) {
                        OkLogger.w(TAG, "RabbitMQ连接中断，尝试重连...");
                        try {
                            Thread.sleep(5000);
                            connect();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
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

                // Message bytes use the platform default charset, UTF-8 on Android, matching the
                // UTF-8 decode on receipt. If connect has not finished, channel is still null and
                // the exception is only logged.
                channel.basicPublish(exchangeName, routingKey, props, message.getBytes());
                OkLogger.d(TAG, "Sent to [" + routingKey + "]: " + message);
            } catch (Exception e) {
                OkLogger.e(TAG, "Publish error: " + e.getMessage());
            }
        });
    }

    private void setupConsumers() {
        try {
            DeliverCallback deliverCallback = (consumerTag, delivery) -> {
                String message = new String(delivery.getBody(), StandardCharsets.UTF_8);
                // Deliveries arrive on a pool thread, and posting to the main looper moves
                // handling onto the UI thread.
                new Handler(Looper.getMainLooper())
                        .post(() -> processMessage(message));
            };
            // 自动确认消息
            channel.basicConsume(QUEUE_NAME, true, deliverCallback, consumerTag -> {});
            OkLogger.i(TAG, "Broadcast listener started");

        } catch (Exception e) {
            OkLogger.e(TAG, "Consumer setup failed: " + e.getMessage());
        }
    }

    private void processMessage(String message) {
        OkLogger.e(TAG, "接收到消息: " + message);
        // 在主线程提示消息
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        });
    }
    public void disconnect() {
        try {
            // The channel is closed before its connection. executor.shutdown lets queued tasks
            // finish but accepts no new ones, so connect or publish after disconnect is rejected.
            if (channel != null && channel.isOpen()) {
                channel.close();
            }
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
            executor.shutdown();
        } catch (Exception e) {
            OkLogger.e(TAG, "Disconnect error: " + e.getMessage());
        }
    }
}
