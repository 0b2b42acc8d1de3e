#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks the AARs that Maven copied to target/aar, links
# the resources with Debian's aapt into target/resources.ap_ and R for the app and each library, and makes
# the stub server's self-signed key with the truststore that the tests and the start trust it by.
set -euo pipefail
cd "$(dirname "$0")/.."
target="$PWD/target"
password="$1"

unpack() { # AAR folder, class folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
        done
    done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

resources=(-S src/main/res)
packages=()
for dir in "$target"/aar/main/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resources+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"

if [ ! -f "$target/stub-trust.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$target/stub-key.p12" \
        -storepass "$password" -keypass "$password"
    keytool -exportcert -alias stub -keystore "$target/stub-key.p12" -storepass "$password" \
        -file "$target/stub.cer"
    keytool -importcert -noprompt -alias stub -file "$target/stub.cer" -storetype PKCS12 \
        -keystore "$target/stub-trust.p12" -storepass "$password"
fi
