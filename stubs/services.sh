#!/usr/bin/env bash
# Starts and stops what the SDK runs against here, all on 127.0.0.1: ZooKeeper on 2181 and a Kafka
# broker on 9092 (the real servers from kafka_2.11 1.1.1), and the DDQ platform stand-in
# (stubs/DdqPlatformStub.java) on 8089 over HTTPS for app demo-app, secret demo-secret, corp corp01.
# Its certificate, for localhost and 127.0.0.1, is made here in target/services/platform.p12 (password
# changeit); a client trusts it with -Djavax.net.ssl.trustStore and -Djavax.net.ssl.trustStorePassword.
# Usage: bash stubs/services.sh start|stop
set -eu
cd "$(dirname "$0")/.."
run=target/services

wait_port() { # port name
    for _ in $(seq 1 120); do
        if (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; then return 0; fi
        sleep 0.5
    done
    echo "$2 did not open port $1, see $run/$2.log" >&2
    return 1
}

start_one() { # name port java-arguments...
    local name=$1 port=$2
    shift 2
    java -Dlog4j.configuration=file:log4j.properties -cp "$(cat target/services.classpath)" "$@" > "$run/$name.log" 2>&1 &
    echo $! > "$run/$name.pid"
    wait_port "$port" "$name"
}

stop_all() {
    for name in platform kafka zookeeper; do
        [ -f "$run/$name.pid" ] || continue
        pid=$(cat "$run/$name.pid")
        kill "$pid" 2>/dev/null || true
        for _ in $(seq 1 60); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
        kill -9 "$pid" 2>/dev/null || true
        rm -f "$run/$name.pid"
    done
}

case "${1:-}" in
start)
    stop_all
    rm -rf "$run"
    mkdir -p "$run"
    mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/services.classpath
    cat > "$run/zookeeper.cfg" <<CFG
dataDir=$PWD/$run/zookeeper
clientPort=2181
clientPortAddress=127.0.0.1
tickTime=2000
CFG
    cat > "$run/kafka.properties" <<CFG
broker.id=0
listeners=PLAINTEXT://127.0.0.1:9092
zookeeper.connect=127.0.0.1:2181
log.dirs=$PWD/$run/kafka-logs
num.partitions=1
default.replication.factor=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
group.initial.rebalance.delay.ms=0
CFG
    start_one zookeeper 2181 org.apache.zookeeper.server.ZooKeeperServerMain "$run/zookeeper.cfg"
    start_one kafka 9092 kafka.Kafka "$run/kafka.properties"
    keytool -genkeypair -alias platform -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$run/platform.p12" -storepass changeit
    start_one platform 8089 -Djavax.net.ssl.keyStore="$run/platform.p12" -Djavax.net.ssl.keyStorePassword=changeit \
        stubs/DdqPlatformStub.java 8089 demo-app demo-secret corp01 3600
    echo "services started: zookeeper 127.0.0.1:2181, kafka 127.0.0.1:9092, platform 127.0.0.1:8089"
    ;;
stop)
    stop_all
    echo "services stopped"
    ;;
*)
    echo "usage: bash stubs/services.sh start|stop" >&2
    exit 2
    ;;
esac
