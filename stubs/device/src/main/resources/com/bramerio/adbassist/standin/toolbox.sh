#!/bin/sh
# Device stand-in: the device's own commands (getprop, pm, am, wm, input, settings, logcat, ...),
# one script called under each name (like Android's toolbox). State lives in the stand-in's data
# folder ($STANDIN_DATA); every command that changes the device appends a line to its log.
D=${STANDIN_DATA:-$(cd "$(dirname "$0")/.." && pwd)}
LOG="$D/log"
CMD=$(basename "$0")
[ "$CMD" = toolbox ] && { CMD=$1; shift; }

log() { # level tag message...
	l=$1; t=$2; shift 2
	printf '%s %5d %5d %s %s: %s\n' "$(date '+%m-%d %H:%M:%S.%3N')" $$ $$ "$l" "$t" "$*" >> "$LOG"
}
kv_get() { awk -v k="$2" 'index($0, k "=") == 1 { print substr($0, length(k) + 2); exit }' "$1" 2>/dev/null; }
kv_set() { # file key value ("" removes the key)
	touch "$1"
	awk -v k="$2" 'index($0, k "=") != 1' "$1" > "$1.tmp"
	[ -n "$3" ] && printf '%s=%s\n' "$2" "$3" >> "$1.tmp"
	mv "$1.tmp" "$1"
}
# packages: one line a package: name sourceDir user|system enabled|disabled versionCode versionName firstInstallMs lastUpdateMs label
pkg_line() { awk -v p="$1" '$1 == p { print; exit }' "$D/packages"; }
pkg_need() {
	[ -n "$1" ] && [ -n "$(pkg_line "$1")" ] && return 0
	echo "Error: package '$1' not found" >&2; exit 1
}
pkg_set() { # package field value
	awk -v p="$1" -v f="$2" -v v="$3" '$1 == p { $f = v } { print }' "$D/packages" > "$D/packages.tmp" && mv "$D/packages.tmp" "$D/packages"
}
now_ms() { echo $(( $(date +%s) * 1000 )); }

case "$CMD" in
getprop)
	if [ $# -eq 0 ]; then
		sort "$D/props" | sed 's/^\([^=]*\)=\(.*\)$/[\1]: [\2]/'
	else
		v=$(kv_get "$D/props" "$1"); printf '%s\n' "${v:-$2}"
	fi ;;
setprop)
	[ $# -eq 2 ] || { echo "usage: setprop NAME VALUE" >&2; exit 1; }
	kv_set "$D/props" "$1" "$2"; log I init "setprop $1 $2" ;;
wm)
	f="$D/wm"
	case "$1" in
	size|density)
		if [ -z "$2" ]; then
			echo "Physical $1: $(kv_get "$f" "physical_$1")"
			o=$(kv_get "$f" "override_$1"); [ -n "$o" ] && echo "Override $1: $o"
			exit 0
		fi
		v=$2; [ "$v" = reset ] && v=
		if [ -n "$v" ]; then
			if [ "$1" = size ]; then echo "$v" | grep -qE '^[0-9]+x[0-9]+$'; else echo "$v" | grep -qE '^[0-9]+$'; fi ||
				{ echo "Error: bad $1 $2" >&2; exit 1; }
		fi
		kv_set "$f" "override_$1" "$v"; log I WindowManager "wm $1 $2" ;;
	*) echo "usage: wm size [WxH|reset] | wm density [N|reset]" >&2; exit 1 ;;
	esac ;;
dumpsys)
	case "$1" in
	battery) echo "Current Battery Service state:"; sed 's/^/  /' "$D/battery" ;;
	thermalservice)
		echo "IsStatusOverride: false"; echo "Current temperatures from HAL:"
		awk -F= '{ printf "\tTemperature{mValue=%s, mType=0, mName=%s, mStatus=0}\n", $2, $1 }' "$D/thermal" ;;
	meminfo)
		awk '/^MemTotal:/ { t = $2 } /^MemFree:/ { f = $2 } /^MemAvailable:/ { a = $2 }
			END { printf "Total RAM: %d K\n Free RAM: %d K\n Used RAM: %d K\n", t, a, t - a }' /proc/meminfo ;;
	"") echo "Currently running services:"; echo "  battery"; echo "  meminfo"; echo "  thermalservice" ;;
	*) echo "Can't find service: $1" >&2; exit 1 ;;
	esac ;;
pm)
	sub=$1; shift; opts=; n=$#
	while [ $n -gt 0 ]; do # options apart, the other arguments stay in order
		a=$1; shift; n=$((n - 1))
		case "$a" in --user) shift; n=$((n - 1)) ;; -*) opts="$opts $a" ;; *) set -- "$@" "$a" ;; esac
	done
	case "$sub" in
	list)
		[ "$1" = packages ] || { echo "Error: unknown list type '$1'" >&2; exit 1; }
		awk -v o="$opts" -v q="$2" '
			(o ~ /-3/ && $3 != "user") || (o ~ /-s/ && $3 != "system") { next }
			(o ~ /-d/ && $4 != "disabled") || (o ~ /-e/ && $4 != "enabled") { next }
			index($1, q) == 0 { next }
			{ print "package:" (o ~ /-f/ ? $2 "=" : "") $1 }' "$D/packages" ;;
	path) pkg_need "$1"; pkg_line "$1" | awk '{ print "package:" $2 }' ;;
	clear)
		pkg_need "$1"; rm -rf "$D/fs/data/data/$1"; mkdir -p "$D/fs/data/data/$1"
		log I ActivityManager "Force stopping $1 appid=10000 user=0: clear data"; echo Success ;;
	disable-user|disable|enable)
		pkg_need "$1"; s=enabled; [ "$sub" = enable ] || s=disabled; pkg_set "$1" 4 $s
		log I PackageManager "$sub $1"
		[ "$sub" = enable ] && echo "Package $1 new state: enabled" || echo "Package $1 new state: disabled-user" ;;
	uninstall)
		pkg_need "$1"
		if pkg_line "$1" | awk '$3 == "system" { exit 1 }'; then
			awk -v p="$1" '$1 != p' "$D/packages" > "$D/packages.tmp" && mv "$D/packages.tmp" "$D/packages"
			rm -rf "$D/fs/data/app/$1" "$D/fs/data/data/$1"
			log I PackageManager "Package $1 uninstalled"; echo Success
		else
			echo "Failure [DELETE_FAILED_INTERNAL_ERROR]"; exit 1
		fi ;;
	install)
		apk=$1
		[ -f "$apk" ] || { echo "Error: Unable to open file: $1"; exit 1; }
		badging=$(aapt dump badging "$apk" 2>/dev/null)
		p=$(echo "$badging" | sed -n "s/^package: name='\([^']*\)'.*/\1/p")
		vc=$(echo "$badging" | sed -n "s/.* versionCode='\([^']*\)'.*/\1/p" | head -n 1)
		vn=$(echo "$badging" | sed -n "s/.* versionName='\([^' ]*\)'.*/\1/p" | head -n 1)
		label=$(echo "$badging" | sed -n "s/^application-label:'\(.*\)'$/\1/p" | head -n 1)
		[ -n "$p" ] || p=$(basename "$apk" .apk)
		echo "$p" | grep -qE '^[A-Za-z][A-Za-z0-9_]*(\.[A-Za-z][A-Za-z0-9_]*)+$' ||
			{ echo "Failure [INSTALL_FAILED_INVALID_APK: cannot read package name]"; exit 1; }
		mkdir -p "$D/fs/data/app/$p" && cp "$apk" "$D/fs/data/app/$p/base.apk" || exit 1
		old=$(pkg_line "$p"); first=$(echo "$old" | awk '{ print $7 }'); t=$(now_ms)
		awk -v p="$p" '$1 != p' "$D/packages" > "$D/packages.tmp"
		printf '%s /data/app/%s/base.apk user enabled %s %s %s %s %s\n' "$p" "$p" "${vc:-1}" "${vn:-1.0}" "${first:-$t}" "$t" "${label:-$p}" >> "$D/packages.tmp"
		mv "$D/packages.tmp" "$D/packages"
		log I PackageManager "Package $p installed from $1"; echo Success ;;
	*) echo "usage: pm list packages [-3|-s|-d|-e|-f] [FILTER] | path | clear | disable-user | enable | uninstall | install PKG" >&2; exit 1 ;;
	esac ;;
am)
	sub=$1; shift
	case "$sub" in
	start|start-activity)
		comp=; while [ $# -gt 0 ]; do
			case "$1" in -n) comp=$2; shift ;; -a|-c|-d|-t|--user) shift ;; -*) ;; *) comp=$1 ;; esac; shift
		done
		pkg_line "${comp%%/*}" | grep -q . || { echo "Error: Activity not started, unable to resolve Intent { cmp=$comp }"; exit 1; }
		echo "Starting: Intent { cmp=$comp }"; log I ActivityManager "START u0 {cmp=$comp} from uid 2000" ;;
	force-stop|kill)
		[ "$1" = --user ] && shift 2
		pkg_need "$1"; log I ActivityManager "Force stopping $1 appid=10000 user=0: from pid $$ ($sub)" ;;
	*) echo "usage: am start -n PKG/CLS | force-stop PKG | kill PKG" >&2; exit 1 ;;
	esac ;;
monkey)
	p=; while [ $# -gt 0 ]; do case "$1" in -p) p=$2; shift ;; esac; shift; done
	pkg_line "$p" | awk '$4 == "enabled"' | grep -q . || { echo "** No activities found to run, monkey aborted."; exit 251; }
	echo "Events injected: 1"; log I ActivityManager "START u0 {act=android.intent.action.MAIN cat=[android.intent.category.LAUNCHER] pkg=$p} from uid 2000" ;;
input)
	case "$1" in
	keyevent|tap|swipe|text) [ $# -ge 2 ] || { echo "Error: $1 needs arguments" >&2; exit 1; }
		log I input "$*" ;;
	*) echo "usage: input keyevent CODE | tap X Y | swipe X1 Y1 X2 Y2 [MS] | text TEXT" >&2; exit 1 ;;
	esac ;;
settings)
	sub=$1; ns=$2; k=$3
	case "$ns" in system|global|secure) ;; *) echo "Invalid namespace '$ns'" >&2; exit 1 ;; esac
	f="$D/settings/$ns"
	case "$sub" in
	get) v=$(kv_get "$f" "$k"); echo "${v:-null}" ;;
	put) [ -n "$k" ] && [ $# -ge 4 ] || { echo "usage: settings put NAMESPACE KEY VALUE" >&2; exit 1; }
		kv_set "$f" "$k" "$4"; log I settings "put $ns $k $4" ;;
	delete) kv_set "$f" "$k" ""; log I settings "delete $ns $k"; echo "Deleted 1 rows" ;;
	list) sort "$f" ;;
	*) echo "usage: settings get|put|delete|list NAMESPACE [KEY [VALUE]]" >&2; exit 1 ;;
	esac ;;
screencap)
	out=; for a in "$@"; do case "$a" in -*) ;; *) out=$a ;; esac; done
	if [ -n "$out" ]; then cp "$D/screen.png" "$out"; else cat "$D/screen.png"; fi ;;
cmd)
	svc=$1; shift
	case "$svc" in
	package) exec pm "$@" ;;
	activity) exec am "$@" ;;
	settings) exec settings "$@" ;;
	"") echo "usage: cmd SERVICE [ARGS]" >&2; exit 1 ;;
	*) log I "$svc" "cmd $svc $*" ;;
	esac ;;
logcat)
	dump=; n=
	while [ $# -gt 0 ]; do
		case "$1" in
		-d) dump=1 ;; -c) : > "$LOG"; exit 0 ;; -t|-T) n=$2; shift ;;
		-v|-b|-s|--pid|-e|-m) shift ;; -v*|-b*|-t*) ;; esac; shift
	done
	touch "$LOG"
	if [ -n "$dump" ]; then
		if [ -n "$n" ]; then tail -n "$n" "$LOG"; else cat "$LOG"; fi
	else
		exec tail -n "${n:-+1}" -F "$LOG" 2>/dev/null
	fi ;;
app_process)
	# app_process [vm options] DIR [--options] CLASS [args]: runs CLASS from $CLASSPATH on this
	# machine's JVM, with the device-runtime jars of $STANDIN_DATA/framework after it.
	while [ "${1#-}" != "$1" ]; do shift; done; shift
	while [ "${1#--}" != "$1" ]; do shift; done
	[ -n "$1" ] || { echo "usage: app_process DIR CLASS [ARGS]" >&2; exit 1; }
	c=$1; shift
	exec "${STANDIN_JAVA:-java}" -cp "${CLASSPATH}:$D/framework/*" "$c" "$@" ;;
*) echo "$CMD: not found" >&2; exit 127 ;;
esac
