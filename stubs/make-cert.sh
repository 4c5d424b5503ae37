#!/usr/bin/env bash
# Makes the backend stand-in's TLS key (target/stub-key.jks) and the trust store the app's JVM uses
# (target/stub-trust.jks), for every host name in stubs/hosts. Run by the build; no key is committed.
# Arguments: the store password, and the build folder (target by default).
set -euo pipefail
pass="$1"
cd "$(dirname "$0")/.."
out="${2:-target}"
mkdir -p "$out"
key="$out/stub-key.jks" trust="$out/stub-trust.jks"
if [ -f "$trust" ] && [ "$trust" -nt stubs/hosts ]; then exit 0; fi
rm -f "$key" "$trust" "$out/stub.cer"
san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend stand-in" -ext "SAN=$san,ip:127.0.0.1" -keystore "$key" -storepass "$pass" -keypass "$pass"
keytool -exportcert -alias stub -keystore "$key" -storepass "$pass" -file "$out/stub.cer"
keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -keystore "$trust" -storepass "$pass"
