-- Stand-in for the EaseMob chat SDK: configuration of Debian's prosody, the XMPP server the
-- stand-in (stubs/java/com/easemob) talks to on loopback. Run by start.sh:
--   prosody --config stubs/prosody/prosody.cfg.lua
-- Chat accounts are made by in-band registration (the backend stand-in does it with Smack's
-- AccountManager). The framework's XMPP module (service/impl) uses port 5222. Users are <id>@localhost; group
-- messages go to the backend's own account (see stubs/server ChatRelay), which sends them on to each member
-- (the conference component below is not used by the stand-in).

run_as_root = true
daemonize = false
pidfile = "/tmp/moca-prosody/prosody.pid"
data_path = "/tmp/moca-prosody/data"
certificates = "/tmp/moca-prosody/certs"

log = {
	info = "/tmp/moca-prosody/prosody.log";
	error = "/tmp/moca-prosody/prosody.err";
}

interfaces = { "127.0.0.1" }
c2s_ports = { 5333, 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
c2s_direct_tls_ports = { }
s2s_direct_tls_ports = { }

modules_enabled = {
	"disco";
	"roster";
	"saslauth";
	"register";
	"offline";
	"ping";
	"private";
	"time";
	"version";
}
modules_disabled = { "s2s"; "tls"; "posix" }

-- Plain sockets on loopback only: no TLS, so PLAIN auth has to be allowed without it.
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

-- In-band registration (XEP-0077), loopback is not throttled.
allow_registration = true
registration_allowlist = { "127.0.0.1", "::1" }

VirtualHost "localhost"

-- The framework's XMPP module connects to the test host on 5222 and names it as its domain.
VirtualHost "127.0.0.1"

Component "conference.localhost" "muc"
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_history_length = 0
	restrict_room_creation = false
