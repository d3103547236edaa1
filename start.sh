#!/usr/bin/env bash
# Starts the emulated Bluetooth air, the stubs/ computer and the phone window with BtRemote.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath
run="java -Dbluecove.stack=emulator -cp target/classes:$(cat target/classpath)"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
$run com.intel.bluetooth.emu.EmuServer & sleep 3
$run stubs/Computer.java & sleep 3
$run org.microemu.app.Main BtRemote
