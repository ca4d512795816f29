"""Stand-in for the comic CMS server (app.json and api.php) used by the app's jobs; serves data.json,
builds picture URLs from the request's Host header, and serves one placeholder PNG for /pic/*.png."""
import json, os, struct, sys, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

D = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
COMICS = {c['id']: c for c in D['comics']}
CHAPTERS = {ch['id']: ch for c in D['comics'] for ch in c['chapters']}
USERS = {}


def png(w=8, h=8, rgb=(0x9e, 0xc5, 0xe8)):
    chunk = lambda t, b: struct.pack('>I', len(b)) + t + b + struct.pack('>I', zlib.crc32(t + b))
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


PNG = png()


class H(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def send(self, body, ctype='application/json; charset=utf-8', status=200):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlsplit(self.path)
        if u.path.startswith('/pic/') and u.path.endswith('.png'):
            return self.send(PNG, 'image/png')
        if u.path == '/app.json':
            r = D['app']
        elif u.path == '/api.php':
            q = {k: v[0] for k, v in parse_qs(u.query).items()}
            try:
                r = {'code': 200, 'msg': '获取成功', 'data': self.api(q)}
            except (KeyError, ValueError):
                r = {'code': 400, 'msg': '请求参数错误或内容不存在'}
        else:
            return self.send(json.dumps({'code': 404, 'msg': '页面不存在'}, ensure_ascii=False).encode(), status=404)
        self.send(json.dumps(r, ensure_ascii=False).encode())

    def pic(self, name):
        return 'http://%s/pic/%s.png' % (self.headers.get('Host', ''), name)

    def page(self, comics, q):
        n, size = int(q.get('page', '1')), D['page_size']
        if n < 1:
            raise ValueError
        return {'list': [{'id': c['id'], 'name': c['name'], 'serialize': c['serialize'], 'pic': self.pic(c['pic']),
                          'content': c['content']} for c in comics[(n - 1) * size:n * size]]}

    def api(self, q):
        a = q.get('action')
        if a == 'userLogin':
            if not q.get('user'):
                raise KeyError
            n = USERS.setdefault(q['user'], 10001 + len(USERS))
            return {'name': 'u%d' % n, 'nichen': '读者%d' % n, 'pic': self.pic('u%d' % n)}
        if a == 'getComicClass':
            return D['classes']
        if a == 'getRecommendComic':
            return self.page([COMICS[i] for i in D['recommend']], q)
        if a == 'getComicRank':
            t = q['type']
            if t not in ('day', 'week', 'month', 'total'):
                raise KeyError
            return self.page(sorted(D['comics'], key=lambda c: -c['views'][t]), q)
        if a == 'getComicListByClass':
            if q.get('cid') not in [c['id'] for c in D['classes']]:
                raise KeyError
            return self.page([c for c in D['comics'] if c['cid'] == q['cid']], q)
        if a == 'searchComic':
            if not q.get('keyword'):
                raise KeyError
            return self.page([c for c in D['comics'] if q['keyword'] in c['name']], q)
        if a == 'getComicInfo':
            c = COMICS[q['id']]
            return {'id': c['id'], 'name': c['name'], 'pic': self.pic(c['pic']), 'serialize': c['serialize'],
                    'content': c['content'], 'uptext': c['uptext'],
                    'chapters': [{'id': ch['id'], 'name': ch['name']} for ch in c['chapters']]}
        if a == 'getChapterPics':
            return {'pics': [{'img': self.pic(p)} for p in CHAPTERS[q['cid']]['pics']]}
        raise KeyError


if __name__ == '__main__':
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 0
    s = ThreadingHTTPServer(('127.0.0.1', port), H)
    print('PORT %d' % s.server_address[1], flush=True)
    s.serve_forever()
