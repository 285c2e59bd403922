#!/bin/sh
# Stand-in for the EaseMob chat SDK: starts Debian's prosody (apt-get install -y prosody) with
# prosody.cfg.lua beside this script, in the background, and waits until its c2s port answers.
# Usage: stubs/prosody/start.sh [stop]     Data, log and pid file: /tmp/moca-prosody
# Each start begins with an empty server (no accounts, rooms or offline messages of earlier runs).
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=/tmp/moca-prosody
PORT=5333
mkdir -p "$RUN/data" "$RUN/certs"
if [ "$1" = stop ]; then
	[ -f "$RUN/prosody.pid" ] && kill "$(cat "$RUN/prosody.pid")" 2>/dev/null
	rm -f "$RUN/prosody.pid"
	exit 0
fi
if bash -c "exec 3<>/dev/tcp/127.0.0.1/$PORT" 2>/dev/null; then
	echo "prosody already answers on 127.0.0.1:$PORT"
	exit 0
fi
rm -rf "$RUN/data" && mkdir -p "$RUN/data"
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }
nohup prosody --config "$DIR/prosody.cfg.lua" >"$RUN/stdout.log" 2>&1 &
echo $! > "$RUN/prosody.pid"
i=0
while [ $i -lt 100 ]; do
	if bash -c "exec 3<>/dev/tcp/127.0.0.1/$PORT" 2>/dev/null; then
		echo "prosody answers on 127.0.0.1:$PORT (pid $(cat "$RUN/prosody.pid"))"
		exit 0
	fi
	if ! kill -0 "$(cat "$RUN/prosody.pid")" 2>/dev/null; then
		echo "prosody exited:" >&2; cat "$RUN/stdout.log" "$RUN/prosody.err" 2>/dev/null >&2
		exit 1
	fi
	i=$((i + 1)); sleep 0.1
done
echo "prosody did not answer on 127.0.0.1:$PORT" >&2
exit 1
