-- Builds phone.db, the number-prefix table PhoneNumberQuery reads:
--   sqlite3 phone.db < phone.sql
-- phones: number = first 7 digits, type (column 2): 1 移动, 2 联通, 3 电信,
--         4 电信虚拟运营商, 5 联通虚拟运营商, 6 移动虚拟运营商; region_id (column 3) -> regions.id
-- regions: province (column 1), city (column 2), area_code (column 4).
-- A few sample rows only.
DROP TABLE IF EXISTS phones;
DROP TABLE IF EXISTS regions;

CREATE TABLE regions (
    id INTEGER PRIMARY KEY,
    province TEXT NOT NULL,
    city TEXT NOT NULL,
    zip_code TEXT,
    area_code TEXT
);

CREATE TABLE phones (
    id INTEGER PRIMARY KEY,
    number TEXT NOT NULL UNIQUE,
    type INTEGER NOT NULL,
    region_id INTEGER NOT NULL REFERENCES regions(id)
);

INSERT INTO regions (id, province, city, zip_code, area_code) VALUES
    (1, '北京', '北京', '100000', '010'),
    (2, '上海', '上海', '200000', '021'),
    (3, '广东', '深圳', '518000', '0755'),
    (4, '广东', '广州', '510000', '020'),
    (5, '浙江', '杭州', '310000', '0571'),
    (6, '四川', '成都', '610000', '028');

INSERT INTO phones (number, type, region_id) VALUES
    ('1380000', 1, 1),
    ('1380013', 1, 1),
    ('1381234', 1, 1),
    ('1390210', 1, 2),
    ('1391234', 1, 2),
    ('1860755', 2, 3),
    ('1861234', 2, 4),
    ('1330571', 3, 5),
    ('1891234', 3, 6),
    ('1700000', 4, 1),
    ('1710000', 5, 2),
    ('1705000', 6, 3);
