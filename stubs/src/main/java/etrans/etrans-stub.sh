#!/bin/sh
# Launcher of the stand-in for the cloud toolkit's tunnel program (etrans.stub.EtransStubMain), linked where the toolkit
# looks for it: ln -s <this file> ~/.edas/agent/3.0.0/etrans_linux
# STUB_CLASSES names the stubs module's compiled classes (default stubs/target/classes; with -Dout=X, stubs/X/classes).
stubs=$(cd "$(dirname "$(readlink -f "$0")")/../../../.." && pwd)
classes=${STUB_CLASSES:-$stubs/target/classes}
m2=${M2_REPO:-$HOME/.m2/repository}
exec java -cp "$classes:$m2/com/github/mwiede/jsch/0.2.20/jsch-0.2.20.jar" etrans.stub.EtransStubMain "$@"
