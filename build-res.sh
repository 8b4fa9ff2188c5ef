# Unpacks the AARs into target/classes; aapt makes R (target/r) and the resources (target/app.apk).
set -e
cd target
mkdir -p classes r
res="-S ../src/main/res" pkgs=""
for aar in aars/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res="$res -S $dir/res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M ../src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk
