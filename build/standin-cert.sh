#!/usr/bin/env bash
# The certificate of the server stand-in (stubs/server) for the hosts the app names. The tests' JVM
# trusts it through javax.net.ssl.trustStore (surefire's argLine in pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/standin.p12 ] && exit 0
mkdir -p target
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=rosterapp.example \
  -ext SAN=dns:rosterapp.example,dns:rosterservice.example,dns:localhost \
  -keystore target/standin.p12 -storetype PKCS12 -storepass standin -keypass standin
