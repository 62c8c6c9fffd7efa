#!/usr/bin/env bash
# Run before aapt: gives every resource that src/main/res defines the id that the committed R.java names for it,
# by writing target/res-ids/values/public.xml, and declares the ids that layouts use in ids.xml.
set -e
R=src/main/java/com/td/app/swt/pay/R.java
RES=src/main/res
OUT=target/res-ids/values
mkdir -p "$OUT"
{
  for d in "$RES"/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] && continue
    for f in "$d"*; do n=$(basename "$f"); echo "$t ${n%%.*}"; done
  done
  cat "$RES"/values*/*.xml 2>/dev/null | grep -o '<[a-z-]* name="[^":]*"' |
    sed -e 's/<\(string-array\|integer-array\)/<array/' -e 's/<\([a-z-]*\) name="\(.*\)"/\1 \2/' |
    grep -E '^(string|color|dimen|style|array|attr|integer|bool) '
  grep -rho '@+id/[A-Za-z0-9_]*' "$RES" | sed 's|@+id/|id |'
} | sort -u | awk -v out="$OUT" '
  NR == FNR {
    if ($0 ~ /public static final class/) { t = $5 }
    else if (match($0, /int [A-Za-z0-9_]+=0x7f[0-9a-f]+/)) {
      split(substr($0, RSTART + 4, RLENGTH - 4), p, "="); id[t " " p[1]] = p[2]
    }
    next
  }
  { key = $1 " " $2; gsub(/\./, "_", key)
    if (!(key in id)) { print "res-ids: R.java has no " $1 " " $2 > "/dev/stderr"; bad = 1; next }
    pub = pub "  <public type=\"" $1 "\" name=\"" $2 "\" id=\"" id[key] "\"/>\n"
    if ($1 == "id") ids = ids "  <item type=\"id\" name=\"" $2 "\"/>\n" }
  END {
    printf "<resources>\n%s</resources>\n", pub > (out "/public.xml")
    printf "<resources>\n%s</resources>\n", ids > (out "/ids.xml")
    exit bad }
' "$R" -
