#!/usr/bin/env bash
# Starts the stand-ins for the school's parent service (port 80) and the feedback mail server
# (port 25) on this machine, runs the command it is given, then stops them.
# The JVM finds them through stubs/hosts (surefire's -Djdk.net.hosts.file).
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$here/run"
python3 "$here/school_server.py" > "$here/run/server.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for _ in $(seq 100); do
  if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/25) 2>/dev/null; then break; fi
  if ! kill -0 $pid 2>/dev/null; then cat "$here/run/server.log"; exit 1; fi
  sleep 0.1
done
"$@"
