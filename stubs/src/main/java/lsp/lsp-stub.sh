#!/bin/sh
# Launcher of the stand-in for the AI assistant's language server (lsp.stub.LspStubMain): the program the
# plugin starts over stdio when run with -Dqoder.lsp.binary=<this file>.
# STUB_CLASSES names the stubs module's compiled classes (default stubs/target/classes; with -Dout=X, stubs/X/classes).
stubs=$(cd "$(dirname "$0")/../../../.." && pwd)
classes=${STUB_CLASSES:-$stubs/target/classes}
m2=${M2_REPO:-$HOME/.m2/repository}
cp=$classes:$m2/org/eclipse/lsp4j/org.eclipse.lsp4j.jsonrpc/0.21.1/org.eclipse.lsp4j.jsonrpc-0.21.1.jar:$m2/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
exec java -cp "$cp" lsp.stub.LspStubMain "$@"
