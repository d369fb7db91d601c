import cn.aldevia.ddq.a.d.Log4jConfigurator;
import cn.aldevia.ddq.sdk.DDQClient;
import cn.aldevia.ddq.sdk.DDQClientBuilder;

/**
 * Receives all five kinds of messages and prints them; ends on a line of input or its end.
 * args: endpoint zookeeperHost appId appSecret serviceName
 */
public class DdqExample {
    public static void main(String[] args) throws Exception {
        Log4jConfigurator.configureDefault();
        DDQClient client = new DDQClientBuilder()
                .setEndPoint(args[0])
                .setMqHost(args[1])
                .setAppId(args[2])
                .setAppSecret(args[3])
                .buildDDQClient();
        System.out.println("DDQ SDK version " + client.version());
        client.subscribeDeviceState(state -> System.out.println("device state: " + state));
        client.subscribeDeviceDatapoint(datapoint -> System.out.println("datapoint: " + datapoint));
        client.subscribeDeviceActivate(activate -> System.out.println("device activate: " + activate));
        client.subscribeDeviceAlert(alert -> System.out.println("device alert: " + alert));
        client.subscribeServiceData(args[4], data -> System.out.println("service data: " + data));
        client.start();
        System.in.read();
        client.stop();
    }
}
