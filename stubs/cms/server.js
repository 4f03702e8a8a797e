#!/usr/bin/env node
/*
 * Stand-in for the band CMS, the app maker's own server, which cannot be had here. It serves the
 * calls CmsClient makes from the band plists (*.plist) in one folder, read afresh on every
 * request, and refuses requests whose X-AUTH-SECRET header is not the configured secret.
 *
 *   node stubs/cms/server.js --dir <folder> [--port 1339] [--host 127.0.0.1] [--secret <token>]
 *
 * A plist's songs (playlist.featured_songs) may carry "encrypted_urls", a list of
 * {content_type, url} entries: the song lookup answers with that list.
 */
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');

function option(name, fallback) {
  const index = process.argv.indexOf('--' + name);
  return index > 0 && index + 1 < process.argv.length ? process.argv[index + 1] : fallback;
}

const folder = option('dir');
const port = Number(option('port', '1339'));
const host = option('host', '127.0.0.1');
const secret = option('secret', 'bod-cms-secret');

if (!folder) {
  console.error('usage: server.js --dir <folder> [--port 1339] [--host 127.0.0.1] [--secret <token>]');
  process.exit(2);
}

function decode(text) {
  return text.replace(/&(lt|gt|amp|quot|apos|#\d+|#x[0-9a-fA-F]+);/g, (all, entity) => {
    switch (entity) {
      case 'lt': return '<';
      case 'gt': return '>';
      case 'amp': return '&';
      case 'quot': return '"';
      case 'apos': return "'";
      default:
        return String.fromCodePoint(entity[1] === 'x' ? parseInt(entity.slice(2), 16) : parseInt(entity.slice(1), 10));
    }
  });
}

// Reads an XML property list into plain objects: dict, array, string, key, integer, real, date,
// true and false.
function parsePlist(xml) {
  const tokens = xml.replace(/<\?[^>]*\?>|<!DOCTYPE[^>]*>|<!--[\s\S]*?-->/g, '').match(/<[^>]+>|[^<]+/g) || [];
  let position = 0;
  const nextTag = () => {
    while (position < tokens.length && tokens[position][0] !== '<') position++;
    return tokens[position++];
  };
  const textUntil = (end) => {
    let text = '';
    while (tokens[position] !== end) {
      if (position >= tokens.length) throw new Error('unterminated ' + end);
      text += tokens[position++];
    }
    position++;
    return decode(text);
  };
  const value = (tag) => {
    switch (tag) {
      case '<dict>': {
        const dict = {};
        for (let t = nextTag(); t !== '</dict>'; t = nextTag()) {
          if (t !== '<key>') throw new Error('expected <key>, found ' + t);
          const key = textUntil('</key>');
          dict[key] = value(nextTag());
        }
        return dict;
      }
      case '<array>': {
        const array = [];
        for (let t = nextTag(); t !== '</array>'; t = nextTag()) array.push(value(t));
        return array;
      }
      case '<dict/>': return {};
      case '<array/>': return [];
      case '<string/>': return '';
      case '<true/>': return true;
      case '<false/>': return false;
      case '<string>': return textUntil('</string>');
      case '<date>': return textUntil('</date>');
      case '<integer>': return parseInt(textUntil('</integer>'), 10);
      case '<real>': return parseFloat(textUntil('</real>'));
      default: throw new Error('unexpected ' + tag);
    }
  };
  let tag = nextTag();
  while (tag && !tag.startsWith('<plist')) tag = nextTag();
  if (!tag) throw new Error('not a property list');
  return value(nextTag());
}

// "12|19|2011" becomes "2011-12-19".
function isoDate(plistDate) {
  const [month, day, year] = String(plistDate).split('|').map((part) => parseInt(part, 10));
  return `${year}-${String(month).padStart(2, '0')}-${String(day).padStart(2, '0')}`;
}

function bands() {
  return fs.readdirSync(folder)
    .filter((name) => name.endsWith('.plist'))
    .sort()
    .map((name) => {
      const file = path.join(folder, name);
      const text = fs.readFileSync(file, 'utf8');
      try {
        const band = parsePlist(text);
        return { text, band, date: isoDate(band.date) };
      } catch (e) {
        console.error(`cms: skipping ${file}: ${e.message}`);
        return null;
      }
    })
    .filter((entry) => entry !== null);
}

function send(response, status, type, body) {
  response.writeHead(status, { 'Content-Type': type });
  response.end(body);
}

function json(response, status, value) {
  send(response, status, 'application/json', JSON.stringify(value));
}

function dateWindow(response) {
  const dates = bands().map((entry) => entry.date).sort();
  if (dates.length === 0) return json(response, 404, { error: 'no bands' });
  json(response, 200, { staging_start: dates[0], staging_end: dates[dates.length - 1] });
}

function bandForDate(response, iso) {
  const entry = bands().find((candidate) => candidate.date === iso);
  if (!entry) return json(response, 404, { error: 'no band for ' + iso });
  send(response, 200, 'application/xml', entry.text);
}

function songUrls(response, query) {
  const bandId = (query.get('band_unique_id') || '').trim();
  const songId = (query.get('song_itunes_id') || '').trim();
  const entry = bands().find((candidate) => String(candidate.band.itunes_artist_id).trim() === bandId);
  const songs = entry && entry.band.playlist && entry.band.playlist.featured_songs || [];
  const song = songs.find((candidate) => String(candidate.itunes_id).trim() === songId);
  json(response, 200, song && song.encrypted_urls || []);
}

const server = http.createServer((request, response) => {
  const url = new URL(request.url, `http://${host}`);
  if (request.headers['x-auth-secret'] !== secret) return json(response, 401, { error: 'unauthorized' });
  if (request.method !== 'GET') return json(response, 405, { error: 'method not allowed' });
  let match;
  if (url.pathname === '/api/v1/date_window') return dateWindow(response);
  if ((match = /^\/api\/v1\/bands\/date\/(\d{4}-\d{2}-\d{2})\.xml$/.exec(url.pathname))) return bandForDate(response, match[1]);
  if (url.pathname === '/api/v1/song_encrypted_urls/for_song') return songUrls(response, url.searchParams);
  json(response, 404, { error: 'not found' });
});

server.listen(port, host, () => console.log(`cms: serving ${folder} on http://${host}:${port}`));
