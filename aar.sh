#!/bin/bash
# Run by Maven (generate-sources) in the project root; $1 = class path of jetifier-processor.
# For every AAR that dependency:copy put in target/aar: jetify it, put its classes into
# target/classes, and compile all res/ dirs with aapt into target/resources.apk plus R.java
# for the app and for each library package (compiled by maven-compiler with the app).
set -euo pipefail
A=target/aar C=target/classes G=target/generated-sources/r
[ -f target/resources.apk ] && [ -z "$(find pom.xml aar.sh src/main -newer target/resources.apk -not -path "src/main/java/*")" ] && exit 0
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res aidl" >&2; exit 1; }
java -cp "$1" Jetify.java $A/*.aar
rm -rf $G && mkdir -p $C $G
res=() pkgs=(); [ -d src/main/assets ] && res+=(-A src/main/assets)
for aar in $A/*.aar; do
  d=${aar%.aar}; rm -rf $d; unzip -q $aar -d $d
  unzip -qo $d/classes.jar -d $C
  for j in $d/libs/*.jar; do [ -e "$j" ] && unzip -qo $j -d $C; done
  [ -d $d/assets ] && res+=(-A $d/assets)
  # aapt v1 knows <item type="id" name=".."/> but not the newer <id name=".."/>
  [ -d $d/res ] && res+=(-S $d/res) && find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#' {} +
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
mkdir -p target && echo "parcelable android.os.Bundle;" > target/framework.aidl && aidl -p target/framework.aidl -I src/main/aidl -o $G src/main/aidl/app/ipc/ICallback.aidl
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $G -F target/resources.apk
