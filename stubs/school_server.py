#!/usr/bin/env python3
"""Stand-in for the school's parent service and for the feedback mail server.

The real parent service (www.parent-service.example) and the mail host (mail.company.example)
cannot be reached from here, so this small replacement runs on this machine instead. It answers
every request that core/WBHttpClient.java sends, in the shape the client reads
({"params": <the request echoed>, "fields": <result or {"error": ...}>}, every value a string),
and does the work on state held in memory, seeded from stubs/seed.json: accounts and tokens,
children, pictures, homework, reports, honours, class ranks, teachers and letters. The pictures
and recordings it names are plain placeholders it makes itself and serves under /files/.
It also runs an SMTP server (python3's smtpd) that writes each mail it receives to MAIL_DIR as a
readable text file. POST /__reset puts the state back to the seed and empties MAIL_DIR.

Environment: SCHOOL_PORT (80), SMTP_PORT (25), MAIL_DIR (stubs/run/mail).
"""
import base64, json, math, os, random, struct, threading, time, warnings, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

warnings.filterwarnings("ignore", category=DeprecationWarning)
import asyncore, smtpd  # noqa: E402  (python3's own SMTP server)

HERE = os.path.dirname(os.path.abspath(__file__))
HOST = "http://www.parent-service.example"
MAIL_DIR = os.environ.get("MAIL_DIR", os.path.join(HERE, "run", "mail"))
LOCK = threading.RLock()
state = {}


def reset():
    global state
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
        state = json.load(f)
    state.update(tokens={}, uploads={}, shares=[], feedback=[], recovered=[], nextId=1)
    os.makedirs(MAIL_DIR, exist_ok=True)
    for name in os.listdir(MAIL_DIR):
        os.remove(os.path.join(MAIL_DIR, name))


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def new_id(prefix):
    state["nextId"] += 1
    return "%s%d%03d" % (prefix, int(time.time()) % 100000, state["nextId"])


def url(name):
    return "%s/files/%s" % (HOST, name)


class Fail(Exception):
    pass


# ---------- placeholders ----------
def png(width, height, colour_at):
    rows = b"".join(b"\0" + b"".join(bytes(colour_at(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


PALETTE = [(231, 76, 60), (46, 204, 113), (52, 152, 219), (241, 196, 15), (155, 89, 182), (26, 188, 156),
           (230, 126, 34), (52, 73, 94)]


def placeholder(name):
    stem = name.rsplit(".", 1)[0]
    if name.endswith(".wav"):
        rate, n = 8000, 4000
        frames = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate))) for i in range(n))
        return "audio/wav", (b"RIFF" + struct.pack("<I", 36 + len(frames)) + b"WAVEfmt "
                             + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16)
                             + b"data" + struct.pack("<I", len(frames)) + frames)
    size = stem.split("_")[-1].split("x")
    if len(size) == 2 and size[0].isdigit() and size[1].isdigit():
        # an honour sprite: one cell of W x H per honour type, 10 pixels apart
        w, h = int(size[0]), int(size[1])
        return "image/png", png(w, (h + 10) * len(PALETTE),
                                lambda x, y: PALETTE[y // (h + 10)] if y % (h + 10) < h else (255, 255, 255))
    colour = PALETTE[zlib.crc32(stem.encode()) % len(PALETTE)]
    return "image/png", png(120, 90, lambda x, y: colour)


# ---------- lookups ----------
def parent_by_token(p, key="uid"):
    uid = state["tokens"].get(p.get("token"))
    if uid is None or (key in p and p[key] != uid):
        raise Fail("登录已失效，请重新登录")
    return state["parents"][uid]


def child_of(parent, suid):
    if suid not in parent["children"]:
        raise Fail("该孩子不在您的帐号下")
    return state["students"][suid]


def teacher_dict(tid):
    t = state["teachers"][tid]
    return {"teacherId": tid, "teacherName": t["name"], "teacherImage": url(t["image"])}


def letter_out(letter):
    return {k: v for k, v in letter.items() if k != "parentId"}


def page(items, p):
    start, count = int(p.get("startIndex", "0")), int(p.get("maxCount", "0"))
    return [letter_out(x) if "letterId" in x else x for x in items[start:start + count]]


def homeworks(suid, class_id):
    return state["homework"].get(suid + "/" + class_id, [])


# ---------- requests ----------
def verifycode(p):
    return {"verifyImgUrl": url("verify_%04d.png" % random.randint(0, 9999))}


def login(p):
    parent = state["parents"].get(p.get("uid"))
    if parent is None or parent["password"] != p.get("password"):
        raise Fail("帐号或密码错误")
    token = "%032x" % random.getrandbits(128)
    state["tokens"][token] = p["uid"]
    return {"token": token, "uid": p["uid"], "username": parent["name"], "imgUrl": url(parent["image"])}


def logout(p):
    parent_by_token(p)
    del state["tokens"][p["token"]]
    return {}


def signup(p):
    for key in ("name", "password", "email", "phone"):
        if not p.get(key):
            raise Fail("注册信息不完整")
    if any(x["email"] == p["email"] for x in state["parents"].values()):
        raise Fail("该邮箱已注册")
    uid = str(10001 + len(state["parents"]))
    state["parents"][uid] = {"name": p["name"], "password": p["password"], "email": p["email"],
                             "phone": p["phone"], "image": "parent_%s.png" % uid, "children": []}
    return {"uid": uid}


def recoverpwd(p):
    if not any(x["email"] == p.get("email") for x in state["parents"].values()):
        raise Fail("该邮箱未注册")
    state["recovered"].append(p["email"])
    return {}


def addchild(p):
    parent = parent_by_token(p)
    student = state["students"].get(p.get("suid"))
    if student is None or student["password"] != p.get("password"):
        raise Fail("孩子帐号或密码错误")
    if p["suid"] not in parent["children"]:
        parent["children"].append(p["suid"])
    student["callName"] = p.get("callName")
    return {}


def updatepwd(p):
    parent = parent_by_token(p)
    account = parent if p.get("suid") == p["uid"] else child_of(parent, p.get("suid"))
    if account["password"] != p.get("oldpassword"):
        raise Fail("旧密码错误")
    account["password"] = p["password"]
    return {}


def updateimage(p):
    parent = parent_by_token(p)
    account = child_of(parent, p["suid"]) if "suid" in p else parent
    data = base64.b64decode(p.get("image", ""))
    if not data.startswith(b"\x89PNG") and not data.startswith(b"\xff\xd8"):
        raise Fail("图片格式错误")
    name = "upload_%s.png" % new_id("")
    state["uploads"][name] = data
    account["image"] = name
    return {"newImage": url(name)}


def childinfo(p):
    parent = parent_by_token(p)
    childs = []
    for suid in parent["children"]:
        s = state["students"][suid]
        classes = [dict(classId=c, schoolName=state["classes"][c]["school"], className=state["classes"][c]["name"])
                   for c in s["classes"]]
        child = {"uid": suid, "username": s["name"], "imgUrl": url(s["image"]), "classList": classes}
        if "errorSound" in s:  # a child with no pronunciation errors on record has no such field
            child["errorSound"] = s["errorSound"]
        childs.append(child)
    return {"childs": childs}


def medalinfo(p):
    student = child_of(parent_by_token(p), p.get("suid"))
    medals = [dict(m, honourimg=url(m["honourimg"])) for m in student["medals"]]
    return {"child": {"honourCount": str(sum(int(m["count"]) for m in medals)), "medallist": medals}}


def class_of(p):
    student = child_of(parent_by_token(p), p.get("suid"))
    if p.get("classId") not in student["classes"]:
        raise Fail("孩子不在该班级")
    return student


def homeworkresult(p):
    class_of(p)
    report = state["reports"].get(p["suid"] + "/" + p["classId"])
    if report is None:
        raise Fail("暂无成绩报告")
    return dict(report, voiceUrl=url(report["voiceUrl"]), historyPicture=url(report["historyPicture"]))


def homework_out(hw):
    return dict(hw, imgUrl=url(hw["imgUrl"]))


def homeworklast(p):
    class_of(p)
    items = homeworks(p["suid"], p["classId"])
    if not items:
        raise Fail("暂无作业")
    return homework_out(items[0])


def homeworkcount(p):
    parent = parent_by_token(p)
    kids = [s for s in parent["children"] if p.get("classId") in state["students"][s]["classes"]]
    if not kids:
        raise Fail("孩子不在该班级")
    return {"homeworkCount": str(len(homeworks(kids[0], p["classId"])))}


def homeworklist(p):
    class_of(p)
    return {"homeworks": [homework_out(h) for h in page(homeworks(p["suid"], p["classId"]), p)]}


def classrankdetial(p):
    parent = parent_by_token(p)
    if not any(p.get("classId") in state["students"][s]["classes"] for s in parent["children"]):
        raise Fail("孩子不在该班级")
    users = []
    for u in state["classes"][p["classId"]]["rank"]:
        users.append(dict(u, imgUrl=url(u["imgUrl"]), voiceUrl=url(u["voiceUrl"])))
    return {"users": users}


def teacherlist(p):
    parent = parent_by_token(p)
    ids = []
    for suid in parent["children"]:
        for c in state["students"][suid]["classes"]:
            ids += [t for t in state["classes"][c]["teachers"] if t not in ids]
    return {"teacherlist": [teacher_dict(t) for t in ids]}


def letters(p, kind):
    uid = p["uid"]
    return [x for x in state[kind] if x["parentId"] == uid]


def lettercount(p):
    parent_by_token(p)
    mine = letters(p, "teacherLetters")
    return {"total": str(len(mine)), "noreply": str(sum(1 for x in mine if not x["replies"]))}


def parentlettercount(p):
    parent_by_token(p)
    return {"total": str(len(letters(p, "parentLetters")))}


def teacherletter(p):
    parent_by_token(p)
    return {"messages": page(letters(p, "teacherLetters"), p)}


def parentletter(p):
    parent_by_token(p)
    return {"messages": page(letters(p, "parentLetters"), p)}


def sendLetter(p):
    parent = parent_by_token(p)
    if p.get("tuid") not in [t["teacherId"] for t in teacherlist(p)["teacherlist"]]:
        raise Fail("没有该老师")
    if not p.get("content"):
        raise Fail("留言内容为空")
    teacher = state["teachers"][p["tuid"]]
    letter = {"letterId": new_id("P"), "parentId": p["uid"], "sendId": p["uid"], "username": parent["name"],
              "imgUrl": url(parent["image"]), "sendTime": now(), "sendContent": p["content"],
              "replyName": teacher["name"], "replyImg": url(teacher["image"]), "replies": []}
    state["parentLetters"].insert(0, letter)
    return {"letterId": letter["letterId"]}


def replyLetter(p):
    parent_by_token(p)
    for letter in letters(p, "teacherLetters"):
        if letter["letterId"] == p.get("letterId") and letter["sendId"] == p.get("tuid"):
            if not p.get("content"):
                raise Fail("回复内容为空")
            letter["replies"].append({"replyContent": p["content"], "replyTime": now()})
            return {}
    raise Fail("没有该留言")


def twittershare(p):
    parent_by_token(p, "parentId")
    state["shares"].append({"parentId": p["parentId"], "content": p.get("content", "")})
    return {}


def suggest(p):
    parent_by_token(p, "parentId")
    state["feedback"].append({k: p.get(k, "") for k in ("parentId", "origin", "subject", "email", "content")})
    return {}


HANDLERS = {f.__name__: f for f in (
    verifycode, login, logout, signup, recoverpwd, addchild, updatepwd, updateimage, childinfo, medalinfo,
    homeworkresult, homeworklast, homeworkcount, homeworklist, classrankdetial, teacherlist, lettercount,
    parentlettercount, teacherletter, parentletter, sendLetter, replyLetter, twittershare, suggest)}


class Handler(BaseHTTPRequestHandler):
    def send(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = self.path.rsplit("/", 1)[-1]
        if not self.path.startswith("/files/"):
            return self.send(404, "text/plain", b"not found")
        with LOCK:
            data = state["uploads"].get(name)
        if data is not None:
            return self.send(200, "image/png", data)
        self.send(200, *placeholder(name))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.path == "/__reset":
            with LOCK:
                reset()
            return self.send(200, "text/plain", b"ok")
        name = self.path.rsplit("/", 1)[-1].replace(".shtml", "")
        if not self.path.startswith("/open/") or name not in HANDLERS:
            return self.send(404, "text/plain", b"not found")
        try:
            params = json.loads(body.decode("utf-8")) if body else {}
        except ValueError:
            return self.send(400, "text/plain", b"bad json")
        with LOCK:
            try:
                fields = HANDLERS[name](params)
            except Fail as e:
                fields = {"error": str(e)}
        answer = json.dumps({"params": params, "fields": fields}, ensure_ascii=False).encode("utf-8")
        self.send(200, "application/json; charset=UTF-8", answer)

    def log_message(self, fmt, *args):
        print("%s %s" % (self.address_string(), fmt % args), flush=True)


class MailServer(smtpd.SMTPServer):
    def process_message(self, peer, mailfrom, rcpttos, data, **kwargs):
        import email
        from email.header import decode_header, make_header
        msg = email.message_from_bytes(data if isinstance(data, bytes) else data.encode())
        subject = str(make_header(decode_header(msg.get("Subject", ""))))
        text = msg.get_payload(decode=True).decode(msg.get_content_charset() or "utf-8")
        with LOCK:
            path = os.path.join(MAIL_DIR, "%s.txt" % new_id("mail"))
        with open(path, "w", encoding="utf-8") as f:
            f.write("From: %s\nTo: %s\nSubject: %s\n\n%s\n" % (mailfrom, ", ".join(rcpttos), subject, text))
        print("mail from %s to %s kept in %s" % (mailfrom, rcpttos, path), flush=True)


if __name__ == "__main__":
    reset()
    MailServer(("127.0.0.1", int(os.environ.get("SMTP_PORT", "25"))), None, decode_data=False)
    threading.Thread(target=asyncore.loop, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("SCHOOL_PORT", "80"))), Handler)
    print("school-server stand-in ready", flush=True)
    server.serve_forever()
