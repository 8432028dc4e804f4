#!/usr/bin/env bash
# Stand-in for the servers' certificates in tests: a local CA, a server certificate it signs for
# every host of stubs/hosts, and a trust store holding the CA. Usage: make-certs.sh HOSTS OUT_DIR
set -euo pipefail
hosts=$1 out=$2 pass=standin
[ -f "$out/truststore.p12" ] && [ "$out/truststore.p12" -nt "$hosts" ] && exit 0
rm -rf "$out" && mkdir -p "$out"
san=$(grep -v '^#' "$hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
kt() { keytool -noprompt -storetype PKCS12 -storepass "$pass" -keypass "$pass" "$@"; }
kt -genkeypair -keystore "$out/ca.p12" -alias ca -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Stand-in CA" -ext bc:c
kt -exportcert -keystore "$out/ca.p12" -alias ca -rfc -file "$out/ca.pem"
kt -genkeypair -keystore "$out/server.p12" -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost"
kt -certreq -keystore "$out/server.p12" -alias server -file "$out/server.csr"
kt -gencert -keystore "$out/ca.p12" -alias ca -infile "$out/server.csr" -outfile "$out/server.pem" -rfc -validity 3650 -ext "san=$san" -ext ku:c=digitalSignature,keyEncipherment -ext eku=serverAuth
kt -importcert -keystore "$out/server.p12" -alias ca -file "$out/ca.pem"
kt -importcert -keystore "$out/server.p12" -alias server -file "$out/server.pem"
kt -importcert -keystore "$out/truststore.p12" -alias ca -file "$out/ca.pem"
