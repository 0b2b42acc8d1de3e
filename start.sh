#!/usr/bin/env bash
# The start: builds the app, then runs it in its host, Robolectric, against the stub server with the
# shipped data (README). A username and a password on standard input log in.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt < /dev/null
password=zalletro-stub # stub.password in pom.xml
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    -Drobolectric.usePreinstrumentedJars=false \
    -Djavax.net.ssl.trustStore=target/stub-trust.p12 -Djavax.net.ssl.trustStorePassword=$password \
    -Dstub.keystore=target/stub-key.p12 -Dstub.password=$password \
    com.zalletro.Start
