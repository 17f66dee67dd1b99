#!/usr/bin/env bash
# Stand-in for outside sites (tests and the start launcher): makes the TLS keystore that StubSites serves with and
# that the test JVM trusts (-Djavax.net.ssl.trustStore). Every host name in stubs/hosts goes into the SAN list.
# Usage: make-keystore.sh <stubs/hosts> <out.jks> <password>. Remade only when the hosts file is newer.
set -euo pipefail
hosts="$1"; out="$2"; pass="$3"
[ -f "$out" ] && [ "$out" -nt "$hosts" ] && exit 0
mkdir -p "$(dirname "$out")"
rm -f "$out"
san=$(grep -v '^\s*#' "$hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
keytool -genkeypair -keystore "$out" -storetype PKCS12 -storepass "$pass" -keypass "$pass" -alias stubs \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub sites" -ext "san=$san,ip:127.0.0.1" \
  -ext bc:c=ca:false -noprompt >/dev/null 2>&1
