#!/usr/bin/env bash
# Starts Debian's mosquitto as the app's MQTT broker on 127.0.0.1:1883, accepting the user name
# and password that helper/mqttHelper sends (a password file made here at start).
set -euo pipefail
if (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then echo "broker already listening on 1883"; exit 0; fi
dir=$(mktemp -d /tmp/epta-broker.XXXXXX)
chmod 755 "$dir"
mosquitto_passwd -b -c "$dir/passwd" example_user BROKER_PASSWORD
chmod 644 "$dir/passwd"
cat > "$dir/mosquitto.conf" <<CONF
listener 1883 127.0.0.1
allow_anonymous false
password_file $dir/passwd
CONF
mosquitto -c "$dir/mosquitto.conf" -d
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && { echo "broker listening on 127.0.0.1:1883"; exit 0; }
  sleep 0.2
done
echo "broker did not start" >&2; exit 1
