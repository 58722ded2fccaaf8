#!/usr/bin/env bash
# Starts CalreNix in the stand-in of the game (README), pointed at the stand-in of the translation
# service; each line of standard input that starts with "/" is a chat command. Builds when needed;
# stops both at the end of input. The game folder is target/run; the jars in its mods/ folder are
# loaded as mods beside CalreNix.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
if [ ! -f target/cp.txt ] || [ -n "$(find pom.xml src/main stubs/java -newer target/cp.txt -print -quit)" ]; then
    mvn -B -q -Dstyle.color=never compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
    touch target/cp.txt
fi
cp="$root/target/classes:$(cat target/cp.txt)"
for mod in target/run/mods/*.jar; do
    [ -e "$mod" ] && cp="$cp:$root/$mod"
done
coproc SERVER { exec java -cp "$cp" standin.TranslationServer; }
trap 'kill "$SERVER_PID" 2>/dev/null || true' EXIT
read -r line <&"${SERVER[0]}"
endpoint=${line#listening on }
mkdir -p target/run
cd target/run
java -Dcalrenix.endpoint="$endpoint" -cp "$cp" net.minecraft.client.main.Main
