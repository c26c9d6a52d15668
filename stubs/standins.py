#!/usr/bin/env python3
"""Stand-ins for the app's two peers, both reading stubs/site.json.

- The site controller (TCP, a plain stand-in): one request a line, one JSON reply
  [type, status, data] written at once; status 0 is OK.
- The web service (HTTP): sign-in calls are plain; menu data down and up and
  `scoretext` (spoken text matched to a room's commands) do that work for real.

Usage: python3 stubs/standins.py SITE_PORT WEB_PORT   (0 picks a free port)
It prints the two ports it listens on, then serves until stopped.
"""
import copy
import json
import os
import re
import socketserver
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "site.json")))
ROOMS = {room["number"]: room for room in DATA["rooms"]}
ACCOUNTS = {a["email"].lower(): dict(a) for a in DATA["accounts"]}
CHANGES = {}  # client id -> room id -> {"entries": {...}, "favs": [...]}
LOCK = threading.Lock()


# ---- the site controller -------------------------------------------------------------

class SiteHandler(socketserver.StreamRequestHandler):
    def reply(self, kind, status, data):
        self.wfile.write(json.dumps([kind, status, data]).encode("utf-8"))
        self.wfile.flush()

    def handle(self):
        refused = False
        for raw in self.rfile:
            line = raw.decode("utf-8", "replace").strip()
            if not line or line.startswith(";"):  # blank, or only the ;<lang> suffix
                continue
            parts = line.split(";")
            if parts[0] == "LOGIN":
                ok = parts[1:3] == [DATA["site"]["license"], DATA["site"]["password"]]
                refused = not ok
                self.reply("LOGIN", 0 if ok else 1, ["Logged in." if ok else "Wrong license or password."])
            elif refused:
                self.reply(parts[0].lstrip("~"), 1, ["Not logged in."])
            elif line == "DATA;ROOMLIST":
                self.reply("ROOMLIST", 0, [[r["number"], r["name"], r["mgid"], r["pin"], r["scale"]]
                                           for r in DATA["rooms"]])
            elif parts[0] == "~CMD":
                self.command(parts)
            else:
                self.reply("ERROR", 1, ["Unknown request."])

    def command(self, parts):
        room = ROOMS.get(parts[-1]) if len(parts) > 2 else None
        entry = room["menu"][3].get(parts[1]) if room else None
        if room is None:
            self.reply("CMD", 1, ["Unknown room."])
        elif entry is None or parts[1].startswith("M_"):
            self.reply("CMD", 1, ["Unknown command."])
        elif len(parts) > 3:
            self.reply("CMD", 0, ["%s set to %s." % (entry[0], " ".join(parts[2:-1]))])
        else:
            self.reply("CMD", 0, ["%s done." % entry[0]])


# ---- the web service -----------------------------------------------------------------

def room_data(room_id, clid):
    """The room's menu data with the changes that client uploaded applied."""
    room = copy.deepcopy(ROOMS[room_id]["menu"])
    with LOCK:
        changed = copy.deepcopy(CHANGES.get(clid, {}).get(room_id))
    if changed:
        room[3].update(changed["entries"])
        room[4] = changed["favs"]
    return room


def words(text):
    return " ".join(re.findall(r"[a-z0-9]+", text.lower()))


def contains(text, phrase):
    return bool(phrase) and re.search(r"\b%s\b" % re.escape(phrase), text) is not None


def phrases(entry, custom):
    stored = entry[9] if custom else entry[3]
    return [words(p.replace("|", " ")) for p in stored.split(";") if p.strip()]


def score(spoken, room_id, clid):
    for text in spoken:
        said = words(text)
        named = [r for r in DATA["rooms"] if contains(said, words(r["name"]))]
        named.sort(key=lambda r: len(r["name"]), reverse=True)
        target = named[0]["number"] if named else room_id
        rest = said.replace(words(named[0]["name"]), " ").strip() if named else said
        rest = " ".join(rest.split())
        room_number = int(named[0]["number"]) if named else 0
        if any(contains(rest, p) for p in DATA["sync"]["phrases"]):
            return ["SCORETEXT", 0, [text, room_number, "", ["%s;%s" % (DATA["sync"]["key"], target)]]]
        matches = []
        if target in ROOMS and rest:
            entries = room_data(target, clid)[3]
            for custom in (True, False):
                matches = [key for key, entry in entries.items() if not key.startswith("M_")
                           and any(contains(rest, p) or contains(p, rest) for p in phrases(entry, custom))]
                if matches:
                    break
        if matches or named:
            return ["SCORETEXT", 0, [text, room_number, "", ["%s;%s" % (key, target) for key in matches]]]
    return ["SCORETEXT", 1, ["Sorry, I did not understand that.", spoken[0] if spoken else ""]]


def one(value):
    return value[0] if isinstance(value, list) else value


def post(name, body):
    email = str(body.get("EMAIL", "")).lower()
    with LOCK:
        account = ACCOUNTS.get(email)
        if name == "login":
            clid = account["clid"] if account else ""
            if account is None or account["password"] != body.get("PW"):
                return ["LOGIN", 1, ["Wrong email or password."], clid]
            if account["state"] == "expired":
                return ["LOGIN", 2, ["Password expired."], clid]
            if account["state"] == "unconfirmed":
                return ["LOGIN", 3, ["Account not confirmed."], clid]
            return ["LOGIN", 0, [clid], clid]
        if name == "register":
            if not email or not body.get("PW"):
                return ["REGISTER", 1, ["Email and password are required."]]
            if account:
                return ["REGISTER", 1, ["This email is already registered."]]
            clid = "CL%d" % (1001 + len(ACCOUNTS))
            ACCOUNTS[email] = {"email": email, "password": body["PW"], "state": "ok", "clid": clid}
            return ["REGISTER", 0, [clid]]
        if name == "resetpw":
            if account is None:
                return ["RESETPW", 1, ["No account has this email."]]
            return ["RESETPW", 0, ["A reset link has been sent."]]
        if name == "chgpw":
            account = next((a for a in ACCOUNTS.values() if a["clid"] == body.get("CLID")), None)
            if account is None:
                return ["CHGPW", 1, ["Unknown client."]]
            if account["password"] != body.get("OLD"):
                return ["CHGPW", 1, ["The old password is not correct."]]
            account["password"], account["state"] = body.get("NEW"), "ok"
            return ["CHGPW", 0, ["Password changed."]]
        if name == "setmenudata":
            clid = one(body.get("CLID", ""))
            if not any(a["clid"] == clid for a in ACCOUNTS.values()):
                return ["SETMENUDATA", 1, ["Unknown client."]]
            for room in body.get("MAIN", []):
                kept = CHANGES.setdefault(clid, {}).setdefault(room[0], {"entries": {}, "favs": []})
                for key, entry in room[3].items():
                    entry[2 if key.startswith("M_") else 14] = "N"
                    kept["entries"][key] = entry
                kept["favs"] = room[4]
            return ["SETMENUDATA", 0, [""]]
    if name == "scoretext":
        return score(body.get("MAIN", []), str(one(body.get("ROOMID", "1"))), one(body.get("CLID", "")))
    return ["ERROR", 1, ["Unknown call."]]


class WebHandler(BaseHTTPRequestHandler):
    def send(self, payload):
        body = json.dumps(payload).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path.rstrip("/").split("/")[-1] == "menudata.txt" and query.get("mrid") in ROOMS:
            self.send([room_data(query["mrid"], query.get("clid", ""))])
        else:
            self.send_error(404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            request = json.loads(body or b"{}")
        except ValueError:
            request = {}
        self.send(post(urlparse(self.path).path.rstrip("/").split("/")[-1], request))

    def log_message(self, *args):
        pass


def main():
    site = socketserver.ThreadingTCPServer(("127.0.0.1", int(sys.argv[1])), SiteHandler)
    site.daemon_threads = True
    web = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2])), WebHandler)
    web.daemon_threads = True
    print("site %d web %d" % (site.server_address[1], web.server_address[1]), flush=True)
    threading.Thread(target=site.serve_forever, daemon=True).start()
    web.serve_forever()


if __name__ == "__main__":
    main()
