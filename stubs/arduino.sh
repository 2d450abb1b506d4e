#!/usr/bin/env bash
# Stands in for the plant's Arduino: a pseudo-terminal at $ARDUINO_PORT (default /dev/ttyACM0, the
# name an Arduino Uno takes on Linux) that appends every byte the program writes to it to $ARDUINO_LOG.
port=${ARDUINO_PORT:-/dev/ttyACM0}
log=${ARDUINO_LOG:-arduino.log}
socat -u PTY,link="$port",raw,echo=0 OPEN:"$log",creat,append &
socat=$!
trap 'kill $socat 2>/dev/null' EXIT
trap exit TERM INT
until [ -e "$port" ]; do sleep 0.1; done
# Holding the other side open keeps the port usable when the program closes and reopens it.
exec 3>"$port"
wait $socat
